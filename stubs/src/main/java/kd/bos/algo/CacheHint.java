// Stand-in for the host platform's data set cache hint; the in-memory cache needs none.
package kd.bos.algo;

public class CacheHint {
}
