// Stand-in for ftp4j's it.sauronsoftware.ftp4j.FTPListParseException (not served here): thrown by
// an FTPListParser that cannot read a LIST reply.
package it.sauronsoftware.ftp4j;

public class FTPListParseException extends Exception {
}
