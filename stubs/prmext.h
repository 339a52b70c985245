/*
 * Stand-in for libjprmext, the native library that the system's resource
 * managers provide (the configuration library and the kernel behind it),
 * which cannot be had here.  Shared state and helpers of the stand-in.
 * The configuration part works on real files; the kernel, the devices and
 * the sign-in are plain stand-ins.  See README.md, "The native stand-in".
 */
#ifndef PRMEXT_H
#define PRMEXT_H

#include <jni.h>
#include <pthread.h>

/* LibRmError codes */
#define PRM_NOTFOUND    1
#define PRM_SYSERR      2
#define PRM_BADCFGTYPE  3
#define PRM_TYPEOPINVAL 4
#define PRM_REPEXISTS   8

#define RUNTIME_NAME "PRMRUNTIMECFG"

enum { K_REP = 1, K_CFG, K_RSRC };

/* the string fields of a record, in the order of the file format */
enum { S_GROUP, S_USER, S_UGROUPS, S_PATH, S_ALT, S_COMP, S_SUP, S_COUNT };

typedef struct cfg {
    int type, hier;
    float ent, cap, imp, exp, lock;
    char *str[S_COUNT];
    int ncpus, *cpus;
    long rep;           /* repository that holds it, 0 for none */
    char *committed;    /* group as of the add or the last mod */
} cfg_t;

typedef struct rep {
    char *name;
    int opened, runtime;
    long *cfgs;         /* record handles, in order */
    int n, size;
} rep_t;

/* one lock around the whole state, released at the end of the scope */
extern pthread_mutex_t prm_lock_;
void prm_unlock_(int *);
#define LOCK pthread_mutex_lock(&prm_lock_); \
    int prm_locked_ __attribute__((cleanup(prm_unlock_))) = 1; (void)prm_locked_

/* handles: never reused, so a released one stays unknown */
long obj_new(int kind, void *p);
void *obj_get(JNIEnv *env, long h, int kind);   /* throws when unknown */
void obj_drop(long h);

void prm_throw(JNIEnv *env, int rc, const char *fmt, ...);
void msg_add(JNIEnv *env, jobject *vec, const char *fmt, ...);  /* makes the Vector */
char *jdup(JNIEnv *env, jstring s);                              /* "" for null */
jstring jstr(JNIEnv *env, const char *s);

/* repositories */
extern long loaded_;                    /* repository loaded last, 0 for none */
long rep_runtime(void);
long rep_find(const char *name);
long rep_make(const char *name);
long rep_scan(void);                    /* orders the list, returns its first */
long rep_after(long h);
void rep_forget(long h);                /* releases the repository and its records */
void rep_add(rep_t *r, long c);
void rep_clear(rep_t *r);               /* releases its records */
int rep_ensure_open(JNIEnv *env, rep_t *r);
cfg_t *cfg_at(rep_t *r, int i);
long cfg_parent_h(rep_t *r, cfg_t *c);    /* 0 for a top-level record */

/* records */
cfg_t *cfg_new(int type);
cfg_t *cfg_copy(const cfg_t *c);
void cfg_free(cfg_t *c);
void cfg_key(const cfg_t *c, char *buf, size_t n);
const char *type_name(int type);

/* the host */
long avail_mem_mb(void);
int vg_list(char ***names);             /* sorted vg* entries of PRM_DEV_DIR */
void vg_free(char **names, int n);

#endif
