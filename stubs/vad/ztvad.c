/* Stand-in for the speech SDK's native voice detector libztvad (the vd* natives of com.cyvomex.vad.VadJni):
 * an energy detector over 10 ms frames of 16 kHz 16-bit PCM. Voice starts after MINVOCFRAMENUM loud frames
 * and stops after MINSILFRAMENUM quiet frames once MINSPEECHFRAMENUM frames were spoken. */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define FRAME_BYTES 320

typedef struct {
    int pre, minVoc, minSil, minSpeech;
    float minEnergy;
    unsigned char *wave;
    long size, cap;
    int frames, loud, quiet, start, stop;
    float *prob;
} Vad;

static void restart(Vad *v) {
    v->size = 0;
    v->frames = v->loud = v->quiet = 0;
    v->start = v->stop = -1;
}

static void input(Vad *v, const short *pcm, long n, jboolean ending) {
    if (v->size + n * 2 > v->cap) {
        v->cap = (v->size + n * 2) * 2;
        v->wave = realloc(v->wave, v->cap);
        v->prob = realloc(v->prob, (v->cap / FRAME_BYTES + 1) * sizeof(float));
    }
    memcpy(v->wave + v->size, pcm, n * 2);
    v->size += n * 2;
    for (; (long) (v->frames + 1) * FRAME_BYTES <= v->size; v->frames++) {
        const short *f = (const short *) (v->wave + (long) v->frames * FRAME_BYTES);
        double sum = 0;
        for (int i = 0; i < FRAME_BYTES / 2; i++) sum += abs(f[i]);
        float level = (float) (sum / (FRAME_BYTES / 2));
        float p = level / (2 * v->minEnergy);
        v->prob[v->frames] = p > 0.99f ? 0.99f : (p < 0.01f ? 0.01f : p);
        if (v->stop >= 0) continue;
        if (level >= v->minEnergy) { v->loud++; v->quiet = 0; } else { v->quiet++; v->loud = 0; }
        if (v->start < 0) {
            if (v->loud >= v->minVoc) {
                v->start = v->frames + 1 - v->minVoc - v->pre;
                if (v->start < 0) v->start = 0;
            }
        } else if (v->quiet >= v->minSil && v->frames + 1 - v->start >= v->minSpeech) {
            v->stop = v->frames + 1;
        }
    }
    if (ending && v->start >= 0 && v->stop < 0) v->stop = v->frames;
}

#define VAD(h) ((Vad *) (intptr_t) (h))
#define FN(name) JNICALL Java_com_cyvomex_vad_VadJni_##name

JNIEXPORT jlong FN(vdNewVad)(JNIEnv *env, jclass c, jint mode) {
    Vad *v = calloc(1, sizeof(Vad));
    v->pre = 5; v->minVoc = 5; v->minSil = 50; v->minSpeech = 10; v->minEnergy = 300;
    restart(v);
    return (jlong) (intptr_t) v;
}

JNIEXPORT jboolean FN(vdDelVad)(JNIEnv *env, jclass c, jlong h) {
    if (!h) return JNI_FALSE;
    free(VAD(h)->wave); free(VAD(h)->prob); free(VAD(h));
    return JNI_TRUE;
}

JNIEXPORT jboolean FN(vdResetVad)(JNIEnv *env, jclass c, jlong h) { restart(VAD(h)); return JNI_TRUE; }

JNIEXPORT jboolean FN(vdRestartVad)(JNIEnv *env, jclass c, jlong h) { restart(VAD(h)); return JNI_TRUE; }

JNIEXPORT jint FN(vdSetIntParam)(JNIEnv *env, jclass c, jlong h, jint pid, jint value) {
    Vad *v = VAD(h);
    switch (pid) {
    case 1: v->pre = value; break;
    case 2: v->minVoc = value > 0 ? value : 1; break;
    case 3: v->minSil = value; break;
    case 6: v->minSpeech = value; break;
    case 12: v->minEnergy = value > 0 ? value : 1; break;
    default: return -1;
    }
    return 0;
}

JNIEXPORT jint FN(vdSetFloatParam)(JNIEnv *env, jclass c, jlong h, jint pid, jfloat value) {
    return Java_com_cyvomex_vad_VadJni_vdSetIntParam(env, c, h, pid, (jint) value);
}

JNIEXPORT jboolean FN(vdInputWave)(JNIEnv *env, jclass c, jlong h, jbyteArray wave, jint off, jint len, jboolean ending) {
    short *pcm = malloc(len / 2 * 2 + 2);
    (*env)->GetByteArrayRegion(env, wave, off, len / 2 * 2, (jbyte *) pcm);
    input(VAD(h), pcm, len / 2, ending);
    free(pcm);
    return JNI_TRUE;
}

JNIEXPORT jboolean FN(vdInputFloatWave)(JNIEnv *env, jclass c, jlong h, jfloatArray wave, jint off, jint len, jboolean ending) {
    float *f = malloc(len * sizeof(float) + 1);
    short *pcm = malloc(len * 2 + 2);
    (*env)->GetFloatArrayRegion(env, wave, off, len, f);
    for (int i = 0; i < len; i++) pcm[i] = (short) (f[i] > 32767 ? 32767 : (f[i] < -32768 ? -32768 : f[i]));
    input(VAD(h), pcm, len, ending);
    free(f); free(pcm);
    return JNI_TRUE;
}

JNIEXPORT jint FN(vdGetOffsetFrame)(JNIEnv *env, jclass c, jlong h) { return VAD(h)->frames; }

JNIEXPORT jint FN(vdGetVoiceStartFrame)(JNIEnv *env, jclass c, jlong h) { return VAD(h)->start; }

JNIEXPORT jint FN(vdGetVoiceStopFrame)(JNIEnv *env, jclass c, jlong h) { return VAD(h)->stop; }

JNIEXPORT jint FN(vdGetVoiceFrameNum)(JNIEnv *env, jclass c, jlong h) {
    Vad *v = VAD(h);
    return v->start < 0 ? 0 : (v->stop >= 0 ? v->stop : v->frames) - v->start;
}

/* Frames [begin, begin + num) clipped to the frames received; NULL when none. */
static int clip(Vad *v, jint *begin, jint num) {
    if (*begin < 0) *begin = 0;
    if (*begin + num > v->frames) num = v->frames - *begin;
    return num > 0 ? num : 0;
}

JNIEXPORT jbyteArray FN(vdGetVoice)(JNIEnv *env, jclass c, jlong h, jint begin, jint num) {
    Vad *v = VAD(h);
    if (!(num = clip(v, &begin, num))) return NULL;
    jbyteArray out = (*env)->NewByteArray(env, num * FRAME_BYTES);
    (*env)->SetByteArrayRegion(env, out, 0, num * FRAME_BYTES, (jbyte *) (v->wave + (long) begin * FRAME_BYTES));
    return out;
}

JNIEXPORT jfloatArray FN(vdGetFloatVoice)(JNIEnv *env, jclass c, jlong h, jint begin, jint num) {
    Vad *v = VAD(h);
    if (!(num = clip(v, &begin, num))) return NULL;
    int n = num * FRAME_BYTES / 2;
    const short *pcm = (const short *) (v->wave + (long) begin * FRAME_BYTES);
    float *f = malloc(n * sizeof(float));
    for (int i = 0; i < n; i++) f[i] = pcm[i];
    jfloatArray out = (*env)->NewFloatArray(env, n);
    (*env)->SetFloatArrayRegion(env, out, 0, n, f);
    free(f);
    return out;
}

/* Per voice frame: log voice probability, then log noise probability. */
JNIEXPORT jfloatArray FN(vdGetVoiceScore)(JNIEnv *env, jclass c, jlong h) {
    Vad *v = VAD(h);
    jint begin = v->start;
    int num = v->start < 0 ? 0 : clip(v, &begin, Java_com_cyvomex_vad_VadJni_vdGetVoiceFrameNum(env, c, h));
    float *s = malloc(num * 2 * sizeof(float) + 1);
    for (int i = 0; i < num; i++) {
        s[2 * i] = logf(v->prob[begin + i]);
        s[2 * i + 1] = logf(1 - v->prob[begin + i]);
    }
    jfloatArray out = (*env)->NewFloatArray(env, num * 2);
    (*env)->SetFloatArrayRegion(env, out, 0, num * 2, s);
    free(s);
    return out;
}
