/*
 * Turns the content from the subclass's createContent into a complete HTML page. startCreate calls
 * createContent once, then builds a head with charset, a viewport that turns off user zoom, the
 * fixed stylesheet and the script, then the body. A null content gives an empty body. The script
 * hooks up the answer-point spans only when the window finishes loading, so the client's toCenter
 * and replaceValue calls can only work on content already in the page.
 */
package com.zenreren.ai.test.question.bank.dao;

import com.zenreren.ai.test.question.bank.api.ParameterConfig;

/**
 * Description: 网页加工器，为题目内容套上页面的样式与脚本。
 * <p>
 * 页面中的作答点为 name="ai_underline_point"、id="ai_underline_point_序号" 的 span，选中的点使用
 * css_selected 样式，其余使用 css_underline 样式。点被点击或被定位时，页面通过 prompt 向客户端发送
 * {"flag":1,"position":序号,"top":点的中心在页面中的纵坐标(css像素)}。
 * 客户端可调用的脚本：toCenter(id) 选中并定位该点；replaceValue(id, text) 替换该点的文本后定位该点。
 */
public abstract class BaseHtmlCreator extends Creator {

    /**
     * Both answer-point classes share display, min-width, padding and a 1px bottom border and
     * differ only in colours, so switching a span's class does not change its size.
     */
    private static final String STYLE = "<style type=\"text/css\">"
            + "body{margin:0;padding:10px 15px;font-size:16px;line-height:1.8;color:#333333;"
            + "word-wrap:break-word;word-break:break-all;}"
            + "img{max-width:100%;height:auto;vertical-align:middle;}"
            + "p{margin:5px 0;}"
            + "table{max-width:100%;border-collapse:collapse;}"
            + ".css_underline{display:inline-block;min-width:60px;padding:0 5px;text-align:center;"
            + "color:#2988f1;border-bottom:1px solid #333333;}"
            + ".css_selected{display:inline-block;min-width:60px;padding:0 5px;text-align:center;"
            + "color:#ffffff;background-color:#2988f1;border-bottom:1px solid #2988f1;}"
            + "</style>";

    /**
     * Example of the reported top: rect.top 200, scroll offset 300 and height 30 give 200 + 300 +
     * 15 = 515. replaceValue writes innerHTML, so the value is parsed as HTML. Assigning
     * window.onload replaces any onload handler set earlier in the content.
     */
    private static final String SCRIPT = "<script type=\"text/javascript\">"
            // 作答点的序号取自 id 末尾的数字
            + "function aiPointIndex(el){var id=el.id;return parseInt(id.substring(id.lastIndexOf('_')+1));}"
            // 选中一个作答点，其它点恢复为下划线样式
            + "function aiSelect(el){var list=document.querySelectorAll('span[name=ai_underline_point]');"
            + "for(var i=0;i<list.length;i++){list[i].className=(list[i]==el)?'css_selected':'css_underline';}}"
            // 通知客户端：flag 1 为作答点定位
            + "function aiNotify(el){var rect=el.getBoundingClientRect();"
            + "var top=rect.top+(window.pageYOffset||document.documentElement.scrollTop||0)+rect.height/2;"
            + "prompt(JSON.stringify({flag:1,position:aiPointIndex(el),top:Math.round(top)}));}"
            + "function toCenter(id){var el=document.getElementById(id);if(!el)return;aiSelect(el);aiNotify(el);}"
            + "function replaceValue(id,value){var el=document.getElementById(id);if(!el)return;"
            + "el.innerHTML=value;aiSelect(el);aiNotify(el);}"
            + "function aiBind(){var list=document.querySelectorAll('span[name=ai_underline_point]');"
            + "for(var i=0;i<list.length;i++){list[i].onclick=function(){aiSelect(this);aiNotify(this);};}}"
            + "window.onload=aiBind;"
            + "</script>";

    public BaseHtmlCreator(ParameterConfig config) {
        super(config);
    }

    /**
     * @return 完整的网页
     */
    public String startCreate() {
        String content = createContent();
        StringBuilder builder = new StringBuilder();
        builder.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>");
        builder.append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,user-scalable=no\"/>");
        builder.append(STYLE);
        builder.append(SCRIPT);
        builder.append("</head><body>");
        // Null content still produces a valid page with an empty body.
        if (content != null) {
            builder.append(content);
        }
        builder.append("</body></html>");
        return builder.toString();
    }

    /**
     * @return 页面的主体内容
     */
    protected abstract String createContent();
}
