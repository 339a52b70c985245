/*
 * Stand-in for libjprmext, the native library that the system's resource
 * managers provide: the natives of PRM.PrmSystem.  The host's answers and
 * the sign-in (PRM_SHADOW) are plain stand-ins.
 */
#include "PRM_PrmSystem.h"
#include "prmext.h"
#include <crypt.h>
#include <pwd.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/sysinfo.h>
#include <unistd.h>

JNIEXPORT jboolean JNICALL Java_PRM_PrmSystem_is_1root(JNIEnv *env, jclass cls)
{
    return geteuid() == 0;
}

JNIEXPORT jlong JNICALL Java_PRM_PrmSystem_jprm_1rep_1lookup(JNIEnv *env, jclass cls, jint type, jstring jname)
{
    LOCK;
    char *name = jdup(env, jname);
    struct stat st;
    long h = strcmp(name, RUNTIME_NAME) == 0 ? rep_runtime() : rep_find(name);
    if (!h && stat(name, &st) == 0)
        h = rep_make(name);
    if (!h)
        prm_throw(env, PRM_NOTFOUND, "no configuration %s", name);
    free(name);
    return h;
}

JNIEXPORT jlong JNICALL Java_PRM_PrmSystem_jprm_1rep_1first(JNIEnv *env, jclass cls)
{
    LOCK;
    return rep_scan();
}

JNIEXPORT jlong JNICALL Java_PRM_PrmSystem_jprm_1rep_1next(JNIEnv *env, jclass cls, jlong rep)
{
    LOCK;
    return obj_get(env, rep, K_REP) ? rep_after(rep) : 0;
}

JNIEXPORT jlong JNICALL Java_PRM_PrmSystem_jprm_1rep_1new(JNIEnv *env, jclass cls, jint type, jstring jname)
{
    LOCK;
    char *name = jdup(env, jname);
    long h = rep_find(name);
    if (!h)
        h = rep_make(name);
    free(name);
    return h;
}

JNIEXPORT jlong JNICALL Java_PRM_PrmSystem_jprm_1get_1avail_1mem(JNIEnv *env, jclass cls)
{
    return avail_mem_mb();
}

/* ids of the online CPUs, from a list such as "0-3,6" */
static int online_cpus(int *ids, int max)
{
    FILE *f = fopen("/sys/devices/system/cpu/online", "r");
    int n = 0, a, b;
    char sep;
    if (!f) {
        long c = sysconf(_SC_NPROCESSORS_ONLN);
        for (; n < c && n < max; n++)
            ids[n] = n;
        return n;
    }
    while (fscanf(f, "%d", &a) == 1) {
        b = a;
        if (fscanf(f, "%c", &sep) == 1 && sep == '-' && fscanf(f, "%d", &b) == 1)
            fscanf(f, "%c", &sep);
        for (; a <= b && n < max; a++)
            ids[n++] = a;
    }
    fclose(f);
    return n;
}

JNIEXPORT jintArray JNICALL Java_PRM_PrmSystem_jprm_1get_1avail_1cpus(JNIEnv *env, jclass cls)
{
    int ids[4096];
    int n = online_cpus(ids, 4096);
    jintArray a = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, a, 0, n, ids);
    return a;
}

JNIEXPORT jboolean JNICALL Java_PRM_PrmSystem_jprm_1get_1prm_1supp_1MEM(JNIEnv *env, jclass cls)
{
    struct sysinfo si;
    return sysinfo(&si) == 0 && si.totalram > 0;
}

JNIEXPORT jboolean JNICALL Java_PRM_PrmSystem_jprm_1get_1prm_1supp_1MRG(JNIEnv *env, jclass cls)
{
    return Java_PRM_PrmSystem_jprm_1get_1prm_1supp_1MEM(env, cls);
}

JNIEXPORT jboolean JNICALL Java_PRM_PrmSystem_jprm_1get_1prm_1supp_1DISK(JNIEnv *env, jclass cls)
{
    char **vgs;
    int n = vg_list(&vgs);
    vg_free(vgs, n);
    return n > 0;
}

JNIEXPORT jboolean JNICALL Java_PRM_PrmSystem_jprm_1get_1prm_1supp_1PSET(JNIEnv *env, jclass cls)
{
    int ids[4096];
    return online_cpus(ids, 4096) > 1;
}

/* sign-in stand-in: uid 0 and the password checked against PRM_SHADOW */
static int password_ok(const char *user, const char *password)
{
    const char *path = getenv("PRM_SHADOW");
    FILE *f = fopen(path ? path : "/etc/shadow", "r");
    char line[4096];
    size_t ulen = strlen(user);
    int ok = 0;
    while (f && !ok && fgets(line, sizeof line, f)) {
        if (strncmp(line, user, ulen) != 0 || line[ulen] != ':')
            continue;
        char *hash = line + ulen + 1, *end = strchr(hash, ':');
        if (end)
            *end = 0;
        struct crypt_data cd;
        memset(&cd, 0, sizeof cd);
        const char *c = *hash ? crypt_r(password, hash, &cd) : NULL;
        ok = c && *c != '*' && strcmp(c, hash) == 0;
    }
    if (f)
        fclose(f);
    return ok;
}

JNIEXPORT jlong JNICALL Java_PRM_PrmSystem_jprm_1get_1access(JNIEnv *env, jclass cls, jstring juser, jstring jpass, jint mode)
{
    LOCK;
    static long grants;
    char *user = jdup(env, juser), *pass = jdup(env, jpass);
    struct passwd *pw = getpwnam(user);
    long r = pw && pw->pw_uid == 0 && password_ok(user, pass) ? (mode == 1 ? ++grants : 1) : 0;
    free(user);
    free(pass);
    return r;
}

JNIEXPORT jboolean JNICALL Java_PRM_PrmSystem_jprm_1is_1configured(JNIEnv *env, jclass cls)
{
    LOCK;
    return loaded_ != 0;
}

JNIEXPORT jstring JNICALL Java_PRM_PrmSystem_jprm_1get_1config_1info(JNIEnv *env, jclass cls)
{
    LOCK;
    char buf[4200];
    if (!loaded_)
        return jstr(env, "No configuration loaded");
    rep_t *run = obj_get(env, rep_runtime(), K_REP), *r = obj_get(env, loaded_, K_REP);
    int groups = 0;
    for (int i = 0; i < run->n; i++)
        groups += cfg_at(run, i)->type == 1;
    snprintf(buf, sizeof buf, "Configuration %s loaded, %d groups", r->name, groups);
    return jstr(env, buf);
}

/* the compartments of the loaded SAFER records, one a call */
static int safer_next_;

static jstring safer_from(JNIEnv *env, int start)
{
    rep_t *run = obj_get(env, rep_runtime(), K_REP);
    for (int i = start; loaded_ && i < run->n; i++)
        if (cfg_at(run, i)->type == 6) {
            safer_next_ = i + 1;
            return jstr(env, cfg_at(run, i)->str[S_COMP]);
        }
    safer_next_ = run->n;
    return NULL;
}

JNIEXPORT jstring JNICALL Java_PRM_PrmSystem_jprm_1safer_1get_1first_1active(JNIEnv *env, jclass cls)
{
    LOCK;
    return safer_from(env, 0);
}

JNIEXPORT jstring JNICALL Java_PRM_PrmSystem_jprm_1safer_1get_1next_1active(JNIEnv *env, jclass cls)
{
    LOCK;
    return safer_from(env, safer_next_);
}
