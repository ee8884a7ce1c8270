package com.zenreren.ai.test.base.lib;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class JsonUtil
{
    public static <T> T parseJson(String json, Class<T> clazz)
    {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        try
        {
            return gson.fromJson(json, clazz);
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The TypeToken form keeps generic type arguments, e.g. new TypeToken<List<String>>(){} for a
     * list of strings.
     */
    public static <T> T parseJson(String json, TypeToken<T> token)
    {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        try
        {
            return gson.fromJson(json, token.getType());
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static String toJson(Object src)
    {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        try
        {
            return gson.toJson(src);
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    // 从key数组和value数组转换为JSON字符串
    public static String toJson(String[] origin, String[] target)
    {
        // Keys and values pair by index, so target needs at least origin.length entries. A
        // repeated key keeps its last value, and HashMap order decides the key order in the
        // output.
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < origin.length; i++)
        {
            map.put(origin[i], target[i]);
        }
        return JsonUtil.toJson(map);
    }
}
