package com.obsavio.live.retrofit.converter;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;

/** fastjson's Retrofit 2 converter under the name the SDK and the app build their clients with. */
public class FastJsonConverterFactory extends Retrofit2ConverterFactory {
    public static FastJsonConverterFactory create() {
        return new FastJsonConverterFactory();
    }
}
