/*
 * Stand-in for libjprmext, the native library that the system's resource
 * managers provide: the natives of PRM.PrmRepos, the configuration library.
 * It does real work on real files, in a plain text format of its own: one
 * record a line, tab-separated fields, strings with \\ \t \n \r escaped.
 */
#include "PRM_PrmRepos.h"
#include "prmext.h"
#include <errno.h>
#include <pwd.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define NFIELDS (8 + S_COUNT)

#define REP(h) rep_t *r = obj_get(env, h, K_REP); if (!r) return 0
#define CFG(h) cfg_t *c = obj_get(env, h, K_CFG); if (!c) return 0

static int is_hier(int type)
{
    return type >= 1 && type <= 3;
}

/* ---- the file format ---- */

static void put_str(FILE *f, const char *s)
{
    for (; *s; s++)
        switch (*s) {
        case '\\': fputs("\\\\", f); break;
        case '\t': fputs("\\t", f); break;
        case '\n': fputs("\\n", f); break;
        case '\r': fputs("\\r", f); break;
        default: fputc(*s, f);
        }
}

static char *unescape(char *s)
{
    char *o = s, *i = s;
    for (; *i; i++)
        if (*i == '\\' && i[1]) {
            i++;
            *o++ = *i == 't' ? '\t' : *i == 'n' ? '\n' : *i == 'r' ? '\r' : *i;
        } else
            *o++ = *i;
    *o = 0;
    return strdup(s);
}

static int num(const char *s, float *f, int *i)
{
    char *end;
    if (f)
        *f = strtof(s, &end);
    else
        *i = (int)strtol(s, &end, 10);
    return *s && !*end;
}

/* one line into a record, or NULL with the reason in why */
static cfg_t *parse(char *line, const char **why)
{
    char *fld[NFIELDS + 1];
    int n = 0, type;
    for (char *p; n <= NFIELDS && (p = strsep(&line, "\t"));)
        fld[n++] = p;
    if (n != NFIELDS) {
        *why = "wrong number of fields";
        return NULL;
    }
    if (!num(fld[0], NULL, &type) || type < 1 || type > 7) {
        *why = "bad record type";
        return NULL;
    }
    cfg_t *c = cfg_new(type);
    float *fv[] = { &c->ent, &c->cap, &c->imp, &c->exp, &c->lock };
    int ok = num(fld[1], NULL, &c->hier);
    for (int i = 0; i < 5; i++)
        ok = ok && num(fld[2 + i], fv[i], NULL);
    for (int i = 0; i < S_COUNT; i++) {
        free(c->str[i]);
        c->str[i] = unescape(fld[7 + i]);
    }
    for (char *p = fld[NFIELDS - 1], *id; ok && p && *p && (id = strsep(&p, ","));) {
        c->cpus = realloc(c->cpus, (c->ncpus + 1) * sizeof(int));
        ok = num(id, NULL, &c->cpus[c->ncpus++]);
    }
    free(c->committed);
    c->committed = strdup(c->str[S_GROUP]);
    if (!ok) {
        *why = "bad number";
        cfg_free(c);
        return NULL;
    }
    return c;
}

/* reads the file of r into records; messages on failure, r left closed */
static jobject rep_read(JNIEnv *env, rep_t *r, long h)
{
    jobject msgs = NULL;
    if (r->opened)
        return NULL;
    rep_clear(r);
    FILE *f = fopen(r->name, "r");
    if (!f && errno != ENOENT)
        msg_add(env, &msgs, "ERROR: %s: %s", r->name, strerror(errno));
    char *line = NULL;
    size_t size = 0;
    ssize_t len;
    for (int no = 1; f && (len = getline(&line, &size, f)) >= 0; no++) {
        const char *why;
        if (len > 0 && line[len - 1] == '\n')
            line[len - 1] = 0;
        if (!*line)
            continue;
        cfg_t *c = parse(line, &why);
        if (!c) {
            msg_add(env, &msgs, "ERROR: %s: line %d: %s", r->name, no, why);
            continue;
        }
        c->rep = h;
        rep_add(r, obj_new(K_CFG, c));
    }
    free(line);
    if (f)
        fclose(f);
    if (msgs)
        rep_clear(r);
    r->opened = !msgs;
    return msgs;
}

int rep_ensure_open(JNIEnv *env, rep_t *r)
{
    return r->opened || (rep_read(env, r, rep_find(r->name)) == NULL && r->opened);
}

static int rep_write(rep_t *to, rep_t *from)
{
    FILE *f = fopen(to->name, "w");
    if (!f)
        return -1;
    for (int i = 0; i < from->n; i++) {
        cfg_t *c = cfg_at(from, i);
        fprintf(f, "%d\t%d\t%.9g\t%.9g\t%.9g\t%.9g\t%.9g", c->type, c->hier, c->ent, c->cap,
                c->imp, c->exp, c->lock);
        for (int s = 0; s < S_COUNT; s++) {
            fputc('\t', f);
            put_str(f, c->str[s]);
        }
        fputc('\t', f);
        for (int k = 0; k < c->ncpus; k++)
            fprintf(f, k ? ",%d" : "%d", c->cpus[k]);
        fputc('\n', f);
    }
    return fclose(f);
}

/* ---- repositories ---- */

JNIEXPORT jstring JNICALL Java_PRM_PrmRepos_jprm_1rep_1get_1name(JNIEnv *env, jclass cls, jlong h)
{
    LOCK;
    REP(h);
    return jstr(env, r->name);
}

JNIEXPORT jobject JNICALL Java_PRM_PrmRepos_jprm_1rep_1open(JNIEnv *env, jclass cls, jlong h)
{
    LOCK;
    REP(h);
    return rep_read(env, r, h);
}

JNIEXPORT jobject JNICALL Java_PRM_PrmRepos_jprm_1rep_1close(JNIEnv *env, jclass cls, jlong h)
{
    LOCK;
    REP(h);
    if (!r->runtime) {
        rep_clear(r);
        r->opened = 0;
    }
    return NULL;
}

JNIEXPORT void JNICALL Java_PRM_PrmRepos_jprm_1rep_1save(JNIEnv *env, jclass cls, jlong to, jlong from)
{
    LOCK;
    rep_t *t = obj_get(env, to, K_REP), *r = t ? obj_get(env, from, K_REP) : NULL;
    if (!r)
        return;
    if (t->runtime)
        prm_throw(env, PRM_TYPEOPINVAL, "%s has no file", t->name);
    else if (rep_ensure_open(env, r) && rep_write(t, r) != 0)
        prm_throw(env, PRM_SYSERR, "cannot write %s: %s", t->name, strerror(errno));
}

static int name_taken(const char *name)
{
    struct stat st;
    return rep_find(name) || stat(name, &st) == 0 || strcmp(name, RUNTIME_NAME) == 0;
}

JNIEXPORT void JNICALL Java_PRM_PrmRepos_jprm_1rep_1rename(JNIEnv *env, jclass cls, jlong h, jstring jname)
{
    LOCK;
    rep_t *r = obj_get(env, h, K_REP);
    char *name = jdup(env, jname);
    struct stat st;
    if (!r || strcmp(name, r->name) == 0)
        ;
    else if (r->runtime || name_taken(name))
        prm_throw(env, PRM_REPEXISTS, "configuration %s exists", name);
    else if (stat(r->name, &st) == 0 && rename(r->name, name) != 0)
        prm_throw(env, PRM_SYSERR, "cannot rename %s: %s", r->name, strerror(errno));
    else {
        free(r->name);
        r->name = name;
        return;
    }
    free(name);
}

JNIEXPORT jlong JNICALL Java_PRM_PrmRepos_jprm_1rep_1dup(JNIEnv *env, jclass cls, jlong h, jstring jname)
{
    LOCK;
    REP(h);
    char *name = jdup(env, jname);
    long d = 0;
    if (name_taken(name))
        prm_throw(env, PRM_REPEXISTS, "configuration %s exists", name);
    else if (rep_ensure_open(env, r)) {
        d = rep_make(name);
        rep_t *copy = obj_get(env, d, K_REP);
        copy->opened = 1;
        for (int i = 0; i < r->n; i++) {
            cfg_t *c = cfg_copy(cfg_at(r, i));
            c->rep = d;
            rep_add(copy, obj_new(K_CFG, c));
        }
    }
    free(name);
    return d;
}

JNIEXPORT jobject JNICALL Java_PRM_PrmRepos_jprm_1rep_1destroy(JNIEnv *env, jclass cls, jlong h)
{
    LOCK;
    REP(h);
    if (!r->runtime) {
        unlink(r->name);
        rep_forget(h);
    }
    return NULL;
}

/* ---- records in a repository ---- */

JNIEXPORT jlong JNICALL Java_PRM_PrmRepos_jprm_1rep_1new_1cfg(JNIEnv *env, jclass cls, jint type)
{
    LOCK;
    if (type < 1 || type > 7) {
        prm_throw(env, PRM_BADCFGTYPE, "bad record type %d", type);
        return 0;
    }
    return obj_new(K_CFG, cfg_new(type));
}

JNIEXPORT void JNICALL Java_PRM_PrmRepos_jprm_1rep_1add_1cfg(JNIEnv *env, jclass cls, jlong h, jlong ch)
{
    LOCK;
    rep_t *r = obj_get(env, h, K_REP);
    cfg_t *c = r ? obj_get(env, ch, K_CFG) : NULL;
    if (!c)
        return;
    rep_ensure_open(env, r);
    c->rep = h;
    free(c->committed);
    c->committed = strdup(c->str[S_GROUP]);
    rep_add(r, ch);
}

static int index_of(JNIEnv *env, rep_t *r, long ch)
{
    for (int i = 0; i < r->n; i++)
        if (r->cfgs[i] == ch)
            return i;
    prm_throw(env, PRM_NOTFOUND, "record %ld is not in %s", ch, r->name);
    return -1;
}

JNIEXPORT void JNICALL Java_PRM_PrmRepos_jprm_1rep_1mod_1cfg(JNIEnv *env, jclass cls, jlong h, jlong ch)
{
    LOCK;
    rep_t *r = obj_get(env, h, K_REP);
    cfg_t *c = r ? obj_get(env, ch, K_CFG) : NULL;
    if (!c || index_of(env, r, ch) < 0)
        return;
    size_t len = strlen(c->committed);
    /* a renamed group takes its descendants along */
    for (int i = 0; is_hier(c->type) && len && i < r->n; i++) {
        cfg_t *d = cfg_at(r, i);
        char *g = d->str[S_GROUP];
        if (d == c || d->type != c->type || strncmp(g, c->committed, len) != 0 || g[len] != '/'
            || (c->type == 3 && strcmp(d->str[S_PATH], c->str[S_PATH]) != 0))
            continue;
        char *ng = malloc(strlen(c->str[S_GROUP]) + strlen(g + len) + 1);
        sprintf(ng, "%s%s", c->str[S_GROUP], g + len);
        free(d->str[S_GROUP]);
        free(d->committed);
        d->str[S_GROUP] = ng;
        d->committed = strdup(ng);
    }
    free(c->committed);
    c->committed = strdup(c->str[S_GROUP]);
}

JNIEXPORT void JNICALL Java_PRM_PrmRepos_jprm_1rep_1del_1cfg(JNIEnv *env, jclass cls, jlong h, jlong ch)
{
    LOCK;
    rep_t *r = obj_get(env, h, K_REP);
    cfg_t *c = r ? obj_get(env, ch, K_CFG) : NULL;
    int i = c ? index_of(env, r, ch) : -1;
    if (i < 0)
        return;
    memmove(r->cfgs + i, r->cfgs + i + 1, (r->n - i - 1) * sizeof(long));
    r->n--;
    c->rep = 0;
}

/* ---- the hierarchy ---- */

/* the record of the same type (and path, for DISKBW) whose group is c's less its last part */
long cfg_parent_h(rep_t *r, cfg_t *c)
{
    const char *g = c->str[S_GROUP], *slash = strrchr(g, '/');
    if (!is_hier(c->type) || !slash)
        return 0;
    size_t len = slash - g;
    for (int i = 0; i < r->n; i++) {
        cfg_t *d = cfg_at(r, i);
        if (d != c && d->type == c->type && strlen(d->str[S_GROUP]) == len
            && strncmp(d->str[S_GROUP], g, len) == 0
            && (c->type != 3 || strcmp(d->str[S_PATH], c->str[S_PATH]) == 0))
            return r->cfgs[i];
    }
    return 0;
}

/* the first record after position from with this type and parent */
static long sibling_from(rep_t *r, int from, int type, long parent)
{
    for (int i = from; i < r->n; i++)
        if (cfg_at(r, i)->type == type && cfg_parent_h(r, cfg_at(r, i)) == parent)
            return r->cfgs[i];
    return 0;
}

JNIEXPORT jlong JNICALL Java_PRM_PrmRepos_jprm_1cfg_1first_1hier(JNIEnv *env, jclass cls, jlong h, jint type)
{
    LOCK;
    REP(h);
    rep_ensure_open(env, r);
    return sibling_from(r, 0, type, 0);
}

JNIEXPORT jlong JNICALL Java_PRM_PrmRepos_jprm_1cfg_1next_1hier(JNIEnv *env, jclass cls, jlong h, jlong ch)
{
    LOCK;
    REP(h);
    CFG(ch);
    for (int i = 0; i < r->n; i++)
        if (r->cfgs[i] == ch)
            return sibling_from(r, i + 1, c->type, cfg_parent_h(r, c));
    return 0;
}

JNIEXPORT jlong JNICALL Java_PRM_PrmRepos_jprm_1cfg_1child(JNIEnv *env, jclass cls, jlong h, jlong ch)
{
    LOCK;
    REP(h);
    CFG(ch);
    return is_hier(c->type) ? sibling_from(r, 0, c->type, ch) : 0;
}

JNIEXPORT jlong JNICALL Java_PRM_PrmRepos_jprm_1cfg_1parent(JNIEnv *env, jclass cls, jlong h, jlong ch)
{
    LOCK;
    REP(h);
    CFG(ch);
    return cfg_parent_h(r, c);
}

JNIEXPORT jlong JNICALL Java_PRM_PrmRepos_jprm_1cfg_1lookup(JNIEnv *env, jclass cls, jlong h, jint type, jstring jkey)
{
    LOCK;
    REP(h);
    char *key = jdup(env, jkey), buf[8192];
    long found = 0;
    rep_ensure_open(env, r);
    for (int i = 0; !found && i < r->n; i++) {
        cfg_key(cfg_at(r, i), buf, sizeof buf);
        if (cfg_at(r, i)->type == type && strcmp(buf, key) == 0)
            found = r->cfgs[i];
    }
    free(key);
    return found;
}

/* ---- validation and loading ---- */

static int is_group(rep_t *r, const char *name)
{
    for (int i = 0; i < r->n; i++)
        if (cfg_at(r, i)->type == 1 && strcmp(cfg_at(r, i)->str[S_GROUP], name) == 0)
            return 1;
    return 0;
}

/* messages about every record, or about only; counts errors and warnings */
static jobject check(JNIEnv *env, rep_t *r, cfg_t *only, int *errors, int *warnings)
{
    jobject msgs = NULL;
    char key[8192], other[8192];
    struct stat st;
    *errors = *warnings = 0;
#define ERR(...) (++*errors, msg_add(env, &msgs, "ERROR: %s %s: " __VA_ARGS__))
#define WARN(...) (++*warnings, msg_add(env, &msgs, "WARNING: %s %s: " __VA_ARGS__))
    if (!only && !is_group(r, "OTHERS"))
        ERR("no group OTHERS", "GRPCPU", "OTHERS");
    for (int i = 0; i < r->n; i++) {
        cfg_t *c = cfg_at(r, i);
        const char *t = type_name(c->type), *g = c->str[S_GROUP];
        if (only && c != only)
            continue;
        cfg_key(c, key, sizeof key);
        for (int j = 0; j < r->n; j++) {
            cfg_key(cfg_at(r, j), other, sizeof other);
            if (j != i && (only || j < i) && cfg_at(r, j)->type == c->type && strcmp(key, other) == 0) {
                ERR("defined more than once", t, key);
                break;
            }
        }
        if (is_hier(c->type) && !(c->ent > 0))
            ERR("entitlement %g is not above 0", t, key, c->ent);
        if (c->type != 1 && c->type != 6 && !is_group(r, g))
            ERR("group %s is no GRPCPU group", t, key, g);
        if (c->type == 6 && !is_group(r, g) && strcmp(g, "(NONE)") != 0)
            ERR("group %s is neither a GRPCPU group nor (NONE)", t, key, g);
        if (c->type == 4 && !getpwnam(c->str[S_USER]))
            WARN("user %s is unknown", t, key, c->str[S_USER]);
        if (c->type == 5 && (stat(c->str[S_PATH], &st) != 0 || !S_ISREG(st.st_mode)))
            WARN("%s is no existing file", t, key, c->str[S_PATH]);
    }
    return msgs;
}

JNIEXPORT jobject JNICALL Java_PRM_PrmRepos_jprm_1rep_1validate__J(JNIEnv *env, jclass cls, jlong h)
{
    LOCK;
    REP(h);
    int e, w;
    rep_ensure_open(env, r);
    return check(env, r, NULL, &e, &w);
}

JNIEXPORT jobject JNICALL Java_PRM_PrmRepos_jprm_1rep_1validate__JJ(JNIEnv *env, jclass cls, jlong h, jlong ch)
{
    LOCK;
    REP(h);
    CFG(ch);
    int e, w;
    rep_ensure_open(env, r);
    return check(env, r, c, &e, &w);
}

JNIEXPORT jint JNICALL Java_PRM_PrmRepos_jprm_1rep_1validate_1ignore_1warnings(JNIEnv *env, jclass cls, jlong h)
{
    LOCK;
    REP(h);
    int e, w;
    rep_ensure_open(env, r);
    (*env)->DeleteLocalRef(env, check(env, r, NULL, &e, &w));
    return e == 0;
}

JNIEXPORT jobject JNICALL Java_PRM_PrmRepos_jprm_1rep_1load(JNIEnv *env, jclass cls, jlong h, jint stopOnWarning)
{
    LOCK;
    REP(h);
    int e, w;
    rep_ensure_open(env, r);
    jobject msgs = check(env, r, NULL, &e, &w);
    if (e || (w && stopOnWarning))
        return msgs;
    rep_t *run = obj_get(env, rep_runtime(), K_REP);
    int n = r->n;
    cfg_t **copies = malloc((n + 1) * sizeof(cfg_t *));
    for (int i = 0; i < n; i++)
        copies[i] = cfg_copy(cfg_at(r, i));
    rep_clear(run);
    for (int i = 0; i < n; i++) {
        copies[i]->rep = rep_runtime();
        rep_add(run, obj_new(K_CFG, copies[i]));
    }
    free(copies);
    loaded_ = h;
    return NULL;
}

JNIEXPORT jint JNICALL Java_PRM_PrmRepos_jprm_1rep_1is_1loaded(JNIEnv *env, jclass cls, jlong h)
{
    LOCK;
    REP(h);
    return loaded_ == h;
}
