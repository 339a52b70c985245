/*
 * Stand-in for libjprmext, the native library that the system's resource
 * managers provide: the natives of PRM.PrmCfg, the fields of one record.
 */
#include "PRM_PrmCfg.h"
#include "prmext.h"
#include <stdlib.h>
#include <string.h>

#define GET(h) LOCK; cfg_t *c = obj_get(env, h, K_CFG); if (!c) return 0

#define STR_FIELD(jname, field) \
JNIEXPORT jstring JNICALL Java_PRM_PrmCfg_jprm_1cfg_1get_1##jname(JNIEnv *env, jclass cls, jlong h) \
{ GET(h); return jstr(env, c->str[field]); }
#define SET_STR_FIELD(jname, field) \
JNIEXPORT void JNICALL Java_PRM_PrmCfg_jprm_1cfg_1set_1##jname(JNIEnv *env, jclass cls, jlong h, jstring v) \
{ LOCK; cfg_t *c = obj_get(env, h, K_CFG); if (c) { free(c->str[field]); c->str[field] = jdup(env, v); } }
#define NUM_FIELD(jname, jtype, field) \
JNIEXPORT jtype JNICALL Java_PRM_PrmCfg_jprm_1cfg_1get_1##jname(JNIEnv *env, jclass cls, jlong h) \
{ GET(h); return c->field; } \
JNIEXPORT void JNICALL Java_PRM_PrmCfg_jprm_1cfg_1set_1##jname(JNIEnv *env, jclass cls, jlong h, jtype v) \
{ LOCK; cfg_t *c = obj_get(env, h, K_CFG); if (c) c->field = v; }

STR_FIELD(group, S_GROUP)
SET_STR_FIELD(group, S_GROUP)
STR_FIELD(user, S_USER)
SET_STR_FIELD(user, S_USER)
STR_FIELD(user_1auth_1groups, S_UGROUPS)
SET_STR_FIELD(user_1auth_1groups, S_UGROUPS)
STR_FIELD(path, S_PATH)
SET_STR_FIELD(path, S_PATH)
STR_FIELD(appl_1alt, S_ALT)
SET_STR_FIELD(appl_1alt, S_ALT)
STR_FIELD(compartment, S_COMP)
SET_STR_FIELD(compartment, S_COMP)
STR_FIELD(sup, S_SUP)
SET_STR_FIELD(suppress, S_SUP)
NUM_FIELD(entitlement, jfloat, ent)
NUM_FIELD(cap, jfloat, cap)
NUM_FIELD(import, jfloat, imp)
NUM_FIELD(export, jfloat, exp)
NUM_FIELD(lockable, jfloat, lock)
NUM_FIELD(hier_1type, jint, hier)

JNIEXPORT jint JNICALL Java_PRM_PrmCfg_jprm_1cfg_1get_1type(JNIEnv *env, jclass cls, jlong h)
{
    GET(h);
    return c->type;
}

JNIEXPORT void JNICALL Java_PRM_PrmCfg_jprm_1cfg_1free_1obj(JNIEnv *env, jclass cls, jlong h)
{
    LOCK;
    cfg_t *c = obj_get(env, h, K_CFG);
    if (c && !c->rep) {
        cfg_free(c);
        obj_drop(h);
    }
}

JNIEXPORT jstring JNICALL Java_PRM_PrmCfg_jprm_1cfg_1get_1group_1basename(JNIEnv *env, jclass cls, jlong h)
{
    GET(h);
    char *slash = strrchr(c->str[S_GROUP], '/');
    return jstr(env, slash ? slash + 1 : c->str[S_GROUP]);
}

JNIEXPORT void JNICALL Java_PRM_PrmCfg_jprm_1cfg_1set_1group_1basename(JNIEnv *env, jclass cls, jlong h, jstring jbase)
{
    LOCK;
    cfg_t *c = obj_get(env, h, K_CFG);
    if (!c)
        return;
    char *base = jdup(env, jbase), *slash = strrchr(c->str[S_GROUP], '/');
    int keep = slash ? (int)(slash - c->str[S_GROUP]) + 1 : 0;
    char *g = malloc(keep + strlen(base) + 1);
    sprintf(g, "%.*s%s", keep, c->str[S_GROUP], base);
    free(base);
    free(c->str[S_GROUP]);
    c->str[S_GROUP] = g;
}

/* its share of its siblings' entitlements, times its parent's fraction */
static float fraction(JNIEnv *env, cfg_t *c)
{
    rep_t *r = c->rep ? obj_get(env, c->rep, K_REP) : NULL;
    if (!r)
        return 0;
    long parent = cfg_parent_h(r, c);
    float sum = 0;
    for (int i = 0; i < r->n; i++)
        if (cfg_at(r, i)->type == c->type && cfg_parent_h(r, cfg_at(r, i)) == parent)
            sum += cfg_at(r, i)->ent;
    if (sum == 0)
        return 0;
    return c->ent / sum * (parent ? fraction(env, obj_get(env, parent, K_CFG)) : 1);
}

JNIEXPORT jfloat JNICALL Java_PRM_PrmCfg_jprm_1cfg_1get_1fraction(JNIEnv *env, jclass cls, jlong h)
{
    GET(h);
    return fraction(env, c);
}

JNIEXPORT jintArray JNICALL Java_PRM_PrmCfg_jprm_1cfg_1get_1cpus(JNIEnv *env, jclass cls, jlong h)
{
    GET(h);
    jintArray a = (*env)->NewIntArray(env, c->ncpus);
    (*env)->SetIntArrayRegion(env, a, 0, c->ncpus, c->cpus);
    return a;
}

JNIEXPORT void JNICALL Java_PRM_PrmCfg_jprm_1cfg_1set_1cpus(JNIEnv *env, jclass cls, jlong h, jint n, jintArray cpus)
{
    LOCK;
    cfg_t *c = obj_get(env, h, K_CFG);
    if (!c)
        return;
    if (n < 0 || n > (cpus ? (*env)->GetArrayLength(env, cpus) : 0)) {
        prm_throw(env, PRM_TYPEOPINVAL, "%d CPUs asked of an array of fewer", n);
        return;
    }
    c->cpus = realloc(c->cpus, (n + 1) * sizeof(int));
    c->ncpus = n;
    if (n)
        (*env)->GetIntArrayRegion(env, cpus, 0, n, c->cpus);
}
