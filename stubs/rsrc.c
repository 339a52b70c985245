/*
 * Stand-in for libjprmext, the native library that the system's resource
 * managers provide: the natives of PRM.PrmRsrc, and the resource listing of
 * PRM.PrmSystem.  The kernel's resource managers are a plain stand-in: four
 * resources kept in memory, and moves recorded in a table.
 */
#include "PRM_PrmRsrc.h"
#include "PRM_PrmSystem.h"
#include "prmext.h"
#include <errno.h>
#include <pwd.h>
#include <signal.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* IPrmRsrc constants */
#define RSRC_RESET 1
#define RSRC_DISABLED 2
#define RSRC_ENABLED_CONF 3
#define RSRC_ENABLED_UNCONF 4
#define CAP_NA 0
#define CAP_DISABLED 1
#define CAP_ENABLED 2
#define LOG_NA 1
#define LOG_ENABLED_DIAG 3
#define LOG_DISABLED 4

typedef struct { int type, state, capping, logging, interval; } rsrc_t;
static rsrc_t rsrcs_[4] = {
    { 1, RSRC_DISABLED, CAP_DISABLED, LOG_DISABLED, 10 },
    { 2, RSRC_DISABLED, CAP_NA, LOG_DISABLED, 10 },
    { 3, RSRC_DISABLED, CAP_NA, LOG_NA, 10 },
    { 4, RSRC_DISABLED, CAP_NA, LOG_NA, 10 },
};
static long handles_[4];
static const char *names_[] = { "?", "CPU", "MEM", "DISKBW", "APPL" };

/* the moves made, kept for the life of the process */
typedef struct { char kind; long id; char *user, *group; } move_t;
static move_t *moves_;
static int nmoves_;

JNIEXPORT jlong JNICALL Java_PRM_PrmSystem_jprm_1rsrc_1first(JNIEnv *env, jclass cls)
{
    LOCK;
    for (int i = 0; i < 4 && !handles_[3]; i++)
        handles_[i] = obj_new(K_RSRC, &rsrcs_[i]);
    return handles_[0];
}

JNIEXPORT jlong JNICALL Java_PRM_PrmSystem_jprm_1rsrc_1next(JNIEnv *env, jclass cls, jlong h)
{
    LOCK;
    rsrc_t *r = obj_get(env, h, K_RSRC);
    return r && r->type < 4 ? handles_[r->type] : 0;
}

#define RSRC(h) LOCK; rsrc_t *r = obj_get(env, h, K_RSRC); if (!r) return 0

#define INT_GETTER(jname, field) \
JNIEXPORT jint JNICALL Java_PRM_PrmRsrc_jprm_1rsrc_1get_1##jname(JNIEnv *env, jclass cls, jlong h) \
{ RSRC(h); return r->field; }

INT_GETTER(type, type)
INT_GETTER(state, state)
INT_GETTER(capping, capping)
INT_GETTER(logging, logging)
INT_GETTER(interval, interval)

JNIEXPORT void JNICALL Java_PRM_PrmRsrc_jprm_1rsrc_1set_1capping(JNIEnv *env, jclass cls, jlong h, jint v)
{
    LOCK;
    rsrc_t *r = obj_get(env, h, K_RSRC);
    if (r && (r->capping == CAP_NA || v < CAP_NA || v > CAP_ENABLED))
        prm_throw(env, PRM_TYPEOPINVAL, "capping %d not valid for %s", v, names_[r->type]);
    else if (r)
        r->capping = v;
}

JNIEXPORT void JNICALL Java_PRM_PrmRsrc_jprm_1rsrc_1set_1logging(JNIEnv *env, jclass cls, jlong h, jint v)
{
    LOCK;
    rsrc_t *r = obj_get(env, h, K_RSRC);
    if (r && (r->logging == LOG_NA || v < LOG_NA || v > LOG_DISABLED))
        prm_throw(env, PRM_TYPEOPINVAL, "logging %d not valid for %s", v, names_[r->type]);
    else if (r)
        r->logging = v;
}

JNIEXPORT void JNICALL Java_PRM_PrmRsrc_jprm_1rsrc_1set_1interval(JNIEnv *env, jclass cls, jlong h, jint v)
{
    LOCK;
    rsrc_t *r = obj_get(env, h, K_RSRC);
    if (r && v < 1)
        prm_throw(env, PRM_TYPEOPINVAL, "interval %d not valid", v);
    else if (r)
        r->interval = v;
}

JNIEXPORT void JNICALL Java_PRM_PrmRsrc_jprm_1rsrc_1reset(JNIEnv *env, jclass cls, jlong h)
{
    LOCK;
    rsrc_t *r = obj_get(env, h, K_RSRC);
    if (r) {
        r->state = RSRC_RESET;
        rep_clear(obj_get(env, rep_runtime(), K_REP));
        loaded_ = 0;
    }
}

JNIEXPORT void JNICALL Java_PRM_PrmRsrc_jprm_1rsrc_1enable(JNIEnv *env, jclass cls, jlong h)
{
    LOCK;
    rsrc_t *r = obj_get(env, h, K_RSRC);
    if (r)
        r->state = loaded_ ? RSRC_ENABLED_CONF : RSRC_ENABLED_UNCONF;
}

JNIEXPORT void JNICALL Java_PRM_PrmRsrc_jprm_1rsrc_1disable(JNIEnv *env, jclass cls, jlong h)
{
    LOCK;
    rsrc_t *r = obj_get(env, h, K_RSRC);
    if (r)
        r->state = RSRC_DISABLED;
}

JNIEXPORT jlong JNICALL Java_PRM_PrmRsrc_jprm_1rsrc_1get_1avail_1mem(JNIEnv *env, jclass cls, jlong h)
{
    RSRC(h);
    return avail_mem_mb();
}

JNIEXPORT jobject JNICALL Java_PRM_PrmRsrc_jprm_1rsrc_1avail_1disks(JNIEnv *env, jclass cls, jlong h)
{
    RSRC(h);
    jobject v = NULL;
    char **vgs;
    int n = vg_list(&vgs);
    for (int i = 0; i < n; i++)
        msg_add(env, &v, "%s", vgs[i]);
    vg_free(vgs, n);
    return v;
}

/* records a move when its target exists and group is a loaded GRPCPU group */
static void move(JNIEnv *env, jlong h, char kind, long id, jstring juser, jstring jgroup, int exists)
{
    LOCK;
    if (!obj_get(env, h, K_RSRC))
        return;
    char *group = jdup(env, jgroup), *user = jdup(env, juser);
    rep_t *run = obj_get(env, rep_runtime(), K_REP);
    int found = 0;
    for (int i = 0; loaded_ && i < run->n; i++)
        found |= cfg_at(run, i)->type == 1 && strcmp(cfg_at(run, i)->str[S_GROUP], group) == 0;
    if (!exists || !found) {
        prm_throw(env, PRM_NOTFOUND, !exists ? "no such target" : "group %s is not loaded", group);
        free(group);
        free(user);
        return;
    }
    moves_ = realloc(moves_, (nmoves_ + 1) * sizeof(move_t));
    moves_[nmoves_++] = (move_t){ kind, id, user, group };
}

static int alive(long id, int group)
{
    return id > 0 && (kill(group ? -(pid_t)id : (pid_t)id, 0) == 0 || errno == EPERM);
}

JNIEXPORT void JNICALL Java_PRM_PrmRsrc_jprm_1rsrc_1move_1proc(JNIEnv *env, jclass cls, jlong h, jlong pid, jstring group, jboolean force)
{
    move(env, h, 'p', pid, NULL, group, alive(pid, 0));
}

JNIEXPORT void JNICALL Java_PRM_PrmRsrc_jprm_1rsrc_1move_1pgrp(JNIEnv *env, jclass cls, jlong h, jlong pgrp, jstring group, jboolean force)
{
    move(env, h, 'g', pgrp, NULL, group, alive(pgrp, 1));
}

JNIEXPORT void JNICALL Java_PRM_PrmRsrc_jprm_1rsrc_1move_1user(JNIEnv *env, jclass cls, jlong h, jstring juser, jstring group, jboolean force)
{
    LOCK;
    char *user = jdup(env, juser);
    int exists = getpwnam(user) != NULL;
    free(user);
    move(env, h, 'u', 0, juser, group, exists);
}

static const char *state_word(int v)
{
    return v == RSRC_RESET ? "RESET" : v == RSRC_DISABLED ? "DISABLED" : "ENABLED";
}

static const char *cap_word(int v)
{
    return v == CAP_NA ? "N/A" : v == CAP_DISABLED ? "DISABLED" : "ENABLED";
}

static const char *log_word(int v)
{
    return v == LOG_NA ? "N/A" : v == LOG_DISABLED ? "DISABLED" : "ENABLED";
}

JNIEXPORT jstring JNICALL Java_PRM_PrmRsrc_jprm_1rsrc_1get_1name_1str(JNIEnv *env, jclass cls, jlong h)
{
    RSRC(h);
    return jstr(env, names_[r->type]);
}

JNIEXPORT jstring JNICALL Java_PRM_PrmRsrc_jprm_1rsrc_1get_1state_1str(JNIEnv *env, jclass cls, jlong h)
{
    RSRC(h);
    return jstr(env, state_word(r->state));
}

JNIEXPORT jstring JNICALL Java_PRM_PrmRsrc_jprm_1rsrc_1get_1logging_1str(JNIEnv *env, jclass cls, jlong h)
{
    RSRC(h);
    return jstr(env, log_word(r->logging));
}

JNIEXPORT jstring JNICALL Java_PRM_PrmRsrc_jprm_1rsrc_1get_1interval_1str(JNIEnv *env, jclass cls, jlong h)
{
    RSRC(h);
    char buf[16];
    snprintf(buf, sizeof buf, "%d", r->interval);
    return jstr(env, buf);
}

JNIEXPORT jstring JNICALL Java_PRM_PrmRsrc_jprm_1rsrc_1get_1capping_1str(JNIEnv *env, jclass cls, jlong h)
{
    RSRC(h);
    return jstr(env, cap_word(r->capping));
}
