/*
 * Holds one public static encoded string; it is not final, so any code may reassign it.
 */
package live.user;

public class ServerConfig {
    public static String encoded = "ByUaBpTRPYA72nbIB6wtmXhl3ZhDcZA9rnON90yDvdxHjIZ+nnYd7uSiB0+Dyblp9TBaQIn6vtMwYvtH1aScTLp/B5BdCg5D7poVGYW2V17+QAahhBvwY3HsTBQHl2t0sIX3I0CZLl4txvJVGG+1e8aM9RUXc7CwUdYLi60XECI=";
}
