/*
 * Stand-in for the native game library of Tic-Tac-Logic, which is not rebuilt here: it keeps the
 * pencilmarks mode that TtlPuzzleActivity hands to it. The build compiles it with gcc into
 * target/native/libgame.so.
 */
#include <jni.h>

static jboolean pencilmarksMode = JNI_FALSE;

JNIEXPORT void JNICALL Java_com_valvodex_tictaclogic_TtlPuzzleActivity_nativePencilmarksMode(JNIEnv *env, jclass cls, jboolean value)
{
    pencilmarksMode = value;
}

JNIEXPORT jboolean JNICALL Java_com_valvodex_tictaclogic_TtlPuzzleActivity_nativeIsPencilmarksMode(JNIEnv *env, jclass cls)
{
    return pencilmarksMode;
}
