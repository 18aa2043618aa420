/*
 * Enumerates CPU ABI choices, automatic first, each constant declared with an int.
 */
package app.offline.stream;

public enum CpuAbi {
    automatic(0),
    arm64_v8a(1),
    armeabi(2),
    armeabi_v7a(3),
    mips(4),
    mips64(5),
    x86(6),
    x86_64(7);

    CpuAbi(int value) {
    }
}
