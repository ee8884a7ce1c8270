/*
 * Inspects and rewrites HTML fragments: two regex checks look for tags and visible text, and the
 * other methods parse with Jsoup to rewrite image sources, paragraphs and titles or to pull out
 * audio, image and paragraph text. Rewriting methods return the inner HTML of the parsed body, so
 * the html, head and body wrappers Jsoup adds are not in the result. When nothing matches, they
 * return the input unchanged. setUnderlineFeed works on the raw string with a regex instead.
 */
package com.zenreren.ai.test.base.lib;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * HTML工具类
 */
public class HtmlUtil
{
    // 是否具有纯文本 true -> 有
    public static boolean hasText(String html)
    {
        // Any <...> run counts as a tag and is removed, while entities are kept. So "<p> </p>"
        // gives false but "<p>&nbsp;</p>" gives true.
        return !Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE)
                .matcher(html).replaceAll("").trim().isEmpty();
    }

    // 是否包含html标签 true -> 是
    public static boolean hasHtmlTag(String html)
    {
        return Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE).matcher(html).find();
    }

    // 替换<img>标签src的属性值
    public static String replaceImgTagSrc(String html, String httpUrl, ArrayList<String> images)
    {
        Document doc = Jsoup.parse(html);
        Elements elements = doc.select("img[src]");
        if (elements.isEmpty())
        {
            return html;
        }
        for (Element element : elements)
        {
            String src = element.attr("src");
            if (src != null)
            {
                src = src.trim();
                if (src.length() > 0)
                {
                    // 替换所有斜杠和处理多斜杠情况
                    src = src.replaceAll("\\\\+", "/").replaceAll("/+", "/");
                    // 删除开头的斜杠
                    if (src.startsWith("/"))
                    {
                        // Backslashes have become slashes and runs have collapsed, so at most one
                        // leading slash remains. "\img\\a.png" becomes "/img/a.png" and then
                        // "img/a.png", giving httpUrl + "img/a.png". httpUrl is prefixed as is and
                        // must supply its own trailing separator.
                        src = src.substring(1);
                    }
                    if (!TextUtils.isEmpty(src))
                    {
                        if (images != null)
                        {
                            // images receives the normalized relative paths in document order,
                            // before httpUrl is added.
                            images.add(src);
                        }
                        element.attr("src", httpUrl + src);
                    }
                }
            }
        }
        Element body = doc.body();
        return body != null ? body.html() : html;
    }

    // 移除块级标签
    public static String removeBlockTag(String html)
    {
        Document doc = Jsoup.parse(html);
        Elements elements = doc.select("p");
        if (elements.isEmpty())
        {
            return html;
        }
        int size = elements.size();
        // Only the first and last <p> change: both become <span>, and a <br /> after the first
        // keeps them on separate lines. With three paragraphs the middle one stays a <p>, and a
        // single paragraph just becomes a span.
        for (int i = 0; i < size; i++)
        {
            Element element = elements.get(i);
            if (i == 0)
            {
                element.tagName("span");
                if (size > 1)
                {
                    element.after("<br />");
                }
            } else if (i == size - 1)
            {
                element.tagName("span");
            }
        }
        Element body = doc.body();
        return body != null ? body.html() : html;
    }

    // 获取音频url
    public static String parseAudio(String content)
    {
        Document doc = Jsoup.parse(content);
        Elements elements = doc.select("audio");
        int size = elements.size();
        if (size > 0)
        {
            // Returns the src of the first <audio> only. Jsoup gives an empty string when that
            // element has no src, and null means there is no <audio> at all.
            return elements.get(0).attr("src");
        } else
        {
            return null;
        }
    }

    // 获取(一篇文章的)所有图片的url
    public static ArrayList<String> parseImage(String content)
    {
        Document doc = Jsoup.parse(content);
        Elements elements = doc.select("img");
        int size = elements.size();
        ArrayList<String> array = new ArrayList<>();
        for (int i = 0; i < size; i++)
        {
            // Every <img> is included; one without src adds an empty string.
            array.add(elements.get(i).attr("src"));
        }
        return array;
    }

    // 查找<p></p>中文本包含了目标字符串中任一字符串
    public static ArrayList<String> findContainTargetStringTags(String[] targets, String content)
    {
        int size = targets.length;
        ArrayList<String> list = new ArrayList<>(size);
        Document doc = Jsoup.parse(content);
        Elements elements = doc.select("p");
        int index = 0;
        for (int i = 0, length = elements.size(); i < length; i++)
        {
            String str = elements.get(i).text();
            // Targets are matched in order: each paragraph is tested only against the next
            // unmatched target, so a paragraph that fits a later target first is skipped. The list
            // holds at most targets.length entries. For targets {"A","B"}, "A. apple" then "B)
            // banana" give "apple" and "banana".
            if (index < size)
            {
                String target = targets[index];
                if (str != null)
                {
                    String target1 = "[" + target + "]";
                    String target2 = "" + target + ".";
                    String target3 = "" + target + ")";
                    if (str.contains(target1))
                    {
                        index++;
                        // Only the first occurrence of the marker is removed, then the rest is
                        // trimmed.
                        list.add(str.replaceFirst("\\[" + target + "]", "").trim());
                    } else if (str.contains(target2))
                    {
                        index++;
                        list.add(str.replaceFirst(target + "\\.", "").trim());
                    } else if (str.contains(target3))
                    {
                        index++;
                        list.add(str.replaceFirst(target + "\\)", "").trim());
                    }
                }
            }
        }
        return list;
    }

    // 查找文章中包含某字符串
    public static String pickContent(String content, String tag)
    {
        StringBuilder sb = new StringBuilder();
        Document doc = Jsoup.parse(content);
        Elements elements = doc.select("p");
        for (int i = 0, size = elements.size(); i < size; i++)
        {
            String str = elements.get(i).text();
            if (!TextUtils.isEmpty(str))
            {
                if (str.contains(tag))
                {
                    // Matching paragraphs are concatenated with no separator between them.
                    sb.append(str);
                }
            }
        }
        return sb.toString();
    }

    // 设置文章标题居中 (第一个class为Ques-title的STRONG标签)
    public static String setPassageTextAlignCenter(String html)
    {
        Document doc = Jsoup.parse(html);
        Elements elements = doc.select("STRONG");
        if (elements.size() > 0)
        {
            Element element = elements.get(0);
            // className() returns the whole class attribute, so an element carrying classes
            // besides Ques-title does not match. Only the first STRONG is ever checked.
            if ("Ques-title".equals(element.className()))
            {
                StringBuilder sb = new StringBuilder();
                sb.append("<p style=\"text-align:center\">");
                sb.append(element.toString());
                sb.append("</p>");
                // The STRONG element's inner HTML is replaced by a centered <p> holding the
                // element's previous markup.
                element.html(sb.toString());
                Element elem = doc.body();
                if (elem != null)
                {
                    html = elem.html();
                }
                return html;
            }
        }
        return html;
    }

    // 加下划线，填空题 _______
    public static String setUnderlineFeed(String html)
    {
        // Only runs of five or more underscores are turned into underlined blanks; each underscore
        // becomes "&nbsp; ".
        String regex = "[_]{5,}";
        // 编译正则表达式
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(html);

        StringBuffer sb = new StringBuffer();
        while (matcher.find())
        {
            // appendReplacement copies the text before each match and then the replacement, which
            // has no $ or backslash and so is inserted literally. Five underscores become five
            // "&nbsp; " inside one <u>. appendTail then adds everything after the last match.
            matcher.appendReplacement(sb, "<u style=\"border-bottom:1px solid black; text-decoration:none;\">"
                    + matcher.group().replaceAll("_", "&nbsp; ") + "</u>");
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
