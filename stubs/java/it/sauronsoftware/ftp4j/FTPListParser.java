// Stand-in for ftp4j's it.sauronsoftware.ftp4j.FTPListParser (not served here): turns the lines of
// a LIST reply into FTPFile entries.
package it.sauronsoftware.ftp4j;

public interface FTPListParser {
    FTPFile[] parse(String[] lines) throws FTPListParseException;
}
