/*
 * Stand-in for libjprmext, the native library that the system's resource
 * managers provide.  Shared helpers: the lock, handles, errors, the list of
 * repositories, records and what the host reports.
 */
#include "prmext.h"
#include <dirent.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/sysinfo.h>

pthread_mutex_t prm_lock_ = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP;

void prm_unlock_(int *unused)
{
    pthread_mutex_unlock(&prm_lock_);
}

typedef struct { int kind; void *p; } obj_t;
static obj_t *objs_;
static long nobjs_;

long obj_new(int kind, void *p)
{
    objs_ = realloc(objs_, (nobjs_ + 1) * sizeof(obj_t));
    objs_[nobjs_].kind = kind;
    objs_[nobjs_].p = p;
    return ++nobjs_;
}

void *obj_get(JNIEnv *env, long h, int kind)
{
    if (h < 1 || h > nobjs_ || objs_[h - 1].kind != kind || !objs_[h - 1].p) {
        prm_throw(env, PRM_NOTFOUND, "unknown or released handle %ld", h);
        return NULL;
    }
    return objs_[h - 1].p;
}

void obj_drop(long h)
{
    if (h >= 1 && h <= nobjs_)
        objs_[h - 1].p = NULL;
}

void prm_throw(JNIEnv *env, int rc, const char *fmt, ...)
{
    char buf[1024];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof buf, fmt, ap);
    va_end(ap);
    jclass cls = (*env)->FindClass(env, "RM/LibRmError");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(ILjava/lang/String;)V");
    jobject e = (*env)->NewObject(env, cls, ctor, rc, (*env)->NewStringUTF(env, buf));
    (*env)->Throw(env, e);
}

void msg_add(JNIEnv *env, jobject *vec, const char *fmt, ...)
{
    char buf[1024];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof buf, fmt, ap);
    va_end(ap);
    jclass cls = (*env)->FindClass(env, "java/util/Vector");
    if (!*vec)
        *vec = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    jmethodID add = (*env)->GetMethodID(env, cls, "addElement", "(Ljava/lang/Object;)V");
    (*env)->CallVoidMethod(env, *vec, add, (*env)->NewStringUTF(env, buf));
}

char *jdup(JNIEnv *env, jstring s)
{
    if (!s)
        return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

jstring jstr(JNIEnv *env, const char *s)
{
    return (*env)->NewStringUTF(env, s);
}

/* ---- repositories ---- */

long loaded_;
static long *reps_;
static int nreps_;

long rep_find(const char *name)
{
    for (int i = 0; i < nreps_; i++) {
        rep_t *r = objs_[reps_[i] - 1].p;
        if (strcmp(r->name, name) == 0)
            return reps_[i];
    }
    return 0;
}

long rep_make(const char *name)
{
    rep_t *r = calloc(1, sizeof(rep_t));
    r->name = strdup(name);
    reps_ = realloc(reps_, (nreps_ + 1) * sizeof(long));
    return reps_[nreps_++] = obj_new(K_REP, r);
}

long rep_runtime(void)
{
    long h = rep_find(RUNTIME_NAME);
    if (!h) {
        h = rep_make(RUNTIME_NAME);
        rep_t *r = objs_[h - 1].p;
        r->runtime = r->opened = 1;
    }
    return h;
}

/* PRMRUNTIMECFG, the files of PRM_CONF_DIR sorted, then the others as made */
long rep_scan(void)
{
    const char *dir = getenv("PRM_CONF_DIR");
    struct dirent **ents;
    char path[4096];
    struct stat st;
    int n = 0, m;
    if (!dir)
        dir = "/etc/opt/prm/conf";
    long run = rep_runtime();
    m = scandir(dir, &ents, NULL, alphasort);
    long *files = calloc(m > 0 ? m : 1, sizeof(long));
    for (int i = 0; i < m; i++) {
        snprintf(path, sizeof path, "%s/%s", dir, ents[i]->d_name);
        if (stat(path, &st) == 0 && S_ISREG(st.st_mode))
            files[n++] = rep_find(path) ? rep_find(path) : rep_make(path);
        free(ents[i]);
    }
    if (m > 0)
        free(ents);
    long *order = malloc(nreps_ * sizeof(long));
    int k = 0;
    order[k++] = run;
    for (int j = 0; j < n; j++)
        order[k++] = files[j];
    for (int i = 0; i < nreps_; i++) {
        int seen = reps_[i] == run;
        for (int j = 0; j < n; j++)
            seen |= files[j] == reps_[i];
        if (!seen)
            order[k++] = reps_[i];
    }
    free(files);
    free(reps_);
    reps_ = order;
    return run;
}

long rep_after(long h)
{
    for (int i = 0; i < nreps_; i++)
        if (reps_[i] == h)
            return i + 1 < nreps_ ? reps_[i + 1] : 0;
    return 0;
}

void rep_forget(long h)
{
    for (int i = 0; i < nreps_; i++)
        if (reps_[i] == h) {
            memmove(reps_ + i, reps_ + i + 1, (nreps_ - i - 1) * sizeof(long));
            nreps_--;
        }
    rep_t *r = objs_[h - 1].p;
    rep_clear(r);
    free(r->cfgs);
    free(r->name);
    free(r);
    obj_drop(h);
    if (loaded_ == h)
        loaded_ = 0;
}

void rep_add(rep_t *r, long c)
{
    if (r->n == r->size)
        r->cfgs = realloc(r->cfgs, (r->size = r->size * 2 + 8) * sizeof(long));
    r->cfgs[r->n++] = c;
}

void rep_clear(rep_t *r)
{
    for (int i = 0; i < r->n; i++) {
        cfg_free(cfg_at(r, i));
        obj_drop(r->cfgs[i]);
    }
    r->n = 0;
}

cfg_t *cfg_at(rep_t *r, int i)
{
    return objs_[r->cfgs[i] - 1].p;
}

/* ---- records ---- */

cfg_t *cfg_new(int type)
{
    cfg_t *c = calloc(1, sizeof(cfg_t));
    c->type = type;
    c->cap = -1;
    for (int i = 0; i < S_COUNT; i++)
        c->str[i] = strdup("");
    c->committed = strdup("");
    return c;
}

cfg_t *cfg_copy(const cfg_t *c)
{
    cfg_t *d = malloc(sizeof(cfg_t));
    *d = *c;
    for (int i = 0; i < S_COUNT; i++)
        d->str[i] = strdup(c->str[i]);
    d->committed = strdup(c->str[S_GROUP]);
    d->cpus = malloc((c->ncpus + 1) * sizeof(int));
    memcpy(d->cpus, c->cpus ? c->cpus : d->cpus, c->ncpus * sizeof(int));
    d->rep = 0;
    return d;
}

void cfg_free(cfg_t *c)
{
    for (int i = 0; i < S_COUNT; i++)
        free(c->str[i]);
    free(c->committed);
    free(c->cpus);
    free(c);
}

/* the key of PrmCfg.getKey() */
void cfg_key(const cfg_t *c, char *buf, size_t n)
{
    const char *const *s = (const char *const *)c->str;
    switch (c->type) {
    case 5: snprintf(buf, n, "%s%s%s", s[S_PATH], s[S_GROUP], s[S_ALT]); break;
    case 3: snprintf(buf, n, "%s%s", s[S_PATH], s[S_GROUP]); break;
    case 4: snprintf(buf, n, "%s", s[S_USER]); break;
    case 6: snprintf(buf, n, "%s", s[S_COMP]); break;
    default: snprintf(buf, n, "%s", s[S_GROUP]);
    }
}

const char *type_name(int type)
{
    static const char *names[] = { "?", "GRPCPU", "MEM", "DISKBW", "USER", "APPL", "SAFER", "SHMEM" };
    return names[type >= 1 && type <= 7 ? type : 0];
}

/* ---- the host ---- */

long avail_mem_mb(void)
{
    struct sysinfo si;
    if (sysinfo(&si) != 0)
        return 0;
    return (long)((unsigned long long)si.freeram * si.mem_unit / (1024 * 1024));
}

static int cmp_str(const void *a, const void *b)
{
    return strcmp(*(char *const *)a, *(char *const *)b);
}

int vg_list(char ***names)
{
    const char *dir = getenv("PRM_DEV_DIR");
    DIR *d = opendir(dir ? dir : "/dev");
    struct dirent *e;
    int n = 0;
    *names = NULL;
    while (d && (e = readdir(d)))
        if (strncmp(e->d_name, "vg", 2) == 0) {
            *names = realloc(*names, (n + 1) * sizeof(char *));
            (*names)[n++] = strdup(e->d_name);
        }
    if (d)
        closedir(d);
    qsort(*names, n, sizeof(char *), cmp_str);
    return n;
}

void vg_free(char **names, int n)
{
    while (n > 0)
        free(names[--n]);
    free(names);
}
