package app.m3u8.proxy.net;

/** Marks the client installed by PlayApi while a play runs; it has no calls. */
public interface QueryClient {
}
