/*
 * Captures the Map<String, Long> generic type so fastjson can deserialize into it.
 */
package live.util;

import com.alibaba.fastjson.TypeReference;

import java.util.Map;

public final class LongMapTypeReference extends TypeReference<Map<String, Long>> {
}
