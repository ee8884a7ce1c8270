/*
 * Parses question paper XML into a Paper from a local file, an HTTP URL or a raw stream; the file
 * and URL paths both end in the stream overload, which runs a namespace-aware SAX parse with
 * ParseHandler. Every failure path prints the stack trace and returns null, so callers must check
 * for null.
 */
package com.zenreren.ai.test.question.bank.paper;

import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.question.bank.paper.bean.Paper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class PaperParse {


    public PaperParse() {
    }

    public Paper parse(File src){
        // The encoding is detected from the file before the stream is opened; the stream overload
        // closes the stream.
        String encode = Util.getFileCode(src);
        try {
            return parse(new FileInputStream(src),encode);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Paper parse(String url){
        HttpURLConnection urlConnection = null;
        try {
            // The URL is encoded before use, and the encoded form is also what the encoding
            // detection below receives.
            url = Util.encodeUri(url);
            final URL httpUrl = new URL(url);
            urlConnection = (HttpURLConnection) httpUrl.openConnection();
            // Ten-second connect and read timeouts; any status other than 200 returns null without
            // reading the body.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setRequestMethod("GET");

            int responseCode = urlConnection.getResponseCode();
            if(responseCode != 200){
                return null;
            }
            String encoding = Util.getFileCode(url);
            // A detected Big5 encoding is replaced by GBK before decoding.
            if ("Big5".equalsIgnoreCase(encoding)) {
                encoding = "GBK";
            }

           Paper paper = parse(urlConnection.getInputStream(),encoding);
            return paper;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs after parse has read and closed the response stream, on success and on failure
            // alike.
            if(urlConnection != null){
                urlConnection.disconnect();
            }
        }
    }

    protected Paper parse(InputStream is,String encoding) {
        boolean error = false;
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);// 处理器按 localName 匹配元素
        ParseHandler handler = new ParseHandler();
        XMLReader in;
        try {
            in =factory.newSAXParser().getXMLReader();
            //不解析外部实体
            try {
                // Turns off expansion of external general and parameter entities; a reader that
                // rejects either feature is still used for the parse.
                in.setFeature("http://xml.org/sax/features/external-general-entities", false);
                in.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            in.setContentHandler(handler);
            in.parse(new InputSource(new InputStreamReader(is, encoding)));
        }catch (Exception e) {
            // Any exception, including an unknown encoding name from InputStreamReader, marks
            // failure so null is returned instead of a partly built paper.
            error = true;
            e.printStackTrace();
        }finally {
            if (is != null) {
                try {
                    // The input stream is closed here whether or not parsing succeeded.
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (error) {
            return null;
        } else {
            return handler.getPaper();
        }
    }
}
