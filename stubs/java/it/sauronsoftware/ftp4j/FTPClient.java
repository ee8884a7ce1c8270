// Stand-in for ftp4j's it.sauronsoftware.ftp4j.FTPClient (not served here): the calls the app
// makes, handed on to Apache commons-net's FTPClient. Like ftp4j it works in passive mode, throws
// on a negative server reply, and reads LIST replies with the Unix / DOS parsers first and then
// the parsers added with addListParser.
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFileEntryParser;
import org.apache.commons.net.ftp.FTPFileEntryParserImpl;
import org.apache.commons.net.ftp.FTPFileFilters;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.parser.FTPFileEntryParserFactory;
import org.apache.commons.net.ftp.parser.NTFTPEntryParser;
import org.apache.commons.net.ftp.parser.UnixFTPEntryParser;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FTPClient {
    public static final int TYPE_BINARY = 2;

    // ftp4j 的默认超时 10 秒
    private static final int TIMEOUT = 10 * 1000;
    private static final int BUFFER_SIZE = 64 * 1024;

    private final org.apache.commons.net.ftp.FTPClient mClient = new org.apache.commons.net.ftp.FTPClient();
    private final List<FTPListParser> mListParsers = new ArrayList<>();
    private int mType;

    public FTPClient() {
        mListParsers.add(new CommonsListParser(new UnixFTPEntryParser()));
        mListParsers.add(new CommonsListParser(new NTFTPEntryParser()));
        mClient.setConnectTimeout(TIMEOUT);
        mClient.setDefaultTimeout(TIMEOUT);
        // LIST 的原始行交给 FTPListParser 解析
        mClient.setParserFactory(new FTPFileEntryParserFactory() {
            @Override
            public FTPFileEntryParser createFileEntryParser(String key) {
                return new RawLineParser();
            }

            @Override
            public FTPFileEntryParser createFileEntryParser(FTPClientConfig config) {
                return new RawLineParser();
            }
        });
    }

    public void setCharset(String charset) {
        mClient.setControlEncoding(charset);
    }

    public void addListParser(FTPListParser listParser) {
        mListParsers.add(listParser);
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * Returns nothing in this stub, while ftp4j's connect returns the server's welcome message
     * lines.
     */
    public void connect(String host, int port) throws IOException {
        if (mClient.isConnected()) {
            throw new IllegalStateException("Client already connected to " + host + " on port " + port);
        }
        mClient.connect(host, port);
        if (!FTPReply.isPositiveCompletion(mClient.getReplyCode())) {
            String reply = mClient.getReplyString();
            mClient.disconnect();
            throw new IOException(reply);
        }
        mClient.enterLocalPassiveMode();
    }

    public void login(String username, String password) throws IOException {
        if (!mClient.login(username, password)) {
            throw new IOException(mClient.getReplyString());
        }
    }

    public boolean isConnected() {
        return mClient.isConnected();
    }

    /**
     * @param sendQuitCommand false closes the connection without sending QUIT
     */
    public void disconnect(boolean sendQuitCommand) throws IOException {
        try {
            if (sendQuitCommand) {
                mClient.logout();
            }
        } finally {
            mClient.disconnect();
        }
    }

    public String currentDirectory() throws IOException {
        String path = mClient.printWorkingDirectory();
        if (path == null) {
            throw new IOException(mClient.getReplyString());
        }
        return path;
    }

    public void changeDirectory(String path) throws IOException {
        check(mClient.changeWorkingDirectory(path));
    }

    public void deleteFile(String path) throws IOException {
        check(mClient.deleteFile(path));
    }

    public void createDirectory(String directoryName) throws IOException {
        check(mClient.makeDirectory(directoryName));
    }

    public FTPFile[] list() throws IOException, FTPListParseException {
        return list(null);
    }

    public FTPFile[] list(String fileSpec) throws IOException, FTPListParseException {
        org.apache.commons.net.ftp.FTPFile[] entries =
                mClient.initiateListParsing("raw", fileSpec).getFiles(FTPFileFilters.ALL);
        check(FTPReply.isPositiveCompletion(mClient.getReplyCode()));
        String[] lines = new String[entries.length];
        for (int i = 0; i < entries.length; i++) {
            lines[i] = entries[i].getRawListing();
        }
        for (FTPListParser parser : mListParsers) {
            try {
                return parser.parse(lines);
            } catch (FTPListParseException e) {
                // 换下一个解析器
            }
        }
        throw new FTPListParseException();
    }

    /**
     * Downloads remoteFileName into localFile, writing from byte restartAt on (REST restartAt).
     */
    public void download(String remoteFileName, File localFile, long restartAt,
                         FTPDataTransferListener listener) throws IOException {
        RandomAccessFile file = new RandomAccessFile(localFile, "rw");
        try {
            file.seek(restartAt);
            prepareTransfer(restartAt);
            InputStream is = mClient.retrieveFileStream(remoteFileName);
            if (is == null) {
                throw new IOException(mClient.getReplyString());
            }
            transfer(is, new FileOutputStream(file.getFD()), is, listener);
        } finally {
            file.close();
        }
    }

    /**
     * Uploads the data of inputStream, from byte streamOffset of it on, as fileName in the current
     * remote directory, from byte restartAt on (REST restartAt). The stream is left open.
     */
    public void upload(String fileName, InputStream inputStream, long restartAt, long streamOffset,
                       FTPDataTransferListener listener) throws IOException {
        long skipped = 0;
        while (skipped < streamOffset) {
            long n = inputStream.skip(streamOffset - skipped);
            if (n <= 0) {
                break;
            }
            skipped += n;
        }
        prepareTransfer(restartAt);
        OutputStream os = mClient.storeFileStream(fileName);
        if (os == null) {
            throw new IOException(mClient.getReplyString());
        }
        transfer(inputStream, os, os, listener);
    }

    /**
     * Copies in to out over the open data connection (dataStream, its side), telling the listener,
     * then waits for the server's reply to the transfer.
     */
    private void transfer(InputStream in, OutputStream out, Closeable dataStream,
                          FTPDataTransferListener listener) throws IOException {
        if (listener != null) {
            listener.started();
        }
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
                if (listener != null) {
                    listener.transferred(length);
                }
            }
            dataStream.close();
            check(mClient.completePendingCommand());
        } catch (IOException e) {
            closeQuietly(dataStream);
            if (listener != null) {
                listener.failed();
            }
            throw e;
        }
        if (listener != null) {
            listener.completed();
        }
    }

    /**
     * Only TYPE_BINARY sends a TYPE command here. Under ftp4j's default auto type, the transfer
     * type is chosen from the file's extension, while this stub leaves the server's current type
     * as it is.
     */
    private void prepareTransfer(long restartAt) throws IOException {
        if (mType == TYPE_BINARY) {
            check(mClient.setFileType(FTP.BINARY_FILE_TYPE));
        }
        mClient.setRestartOffset(restartAt);
    }

    /**
     * A negative reply comes out as a plain IOException holding the reply text, where ftp4j throws
     * its own FTPException with the reply code.
     */
    private void check(boolean ok) throws IOException {
        if (!ok) {
            throw new IOException(mClient.getReplyString());
        }
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /** Keeps each LIST line as it came, for the FTPListParsers. */
    private static class RawLineParser extends FTPFileEntryParserImpl {
        @Override
        public org.apache.commons.net.ftp.FTPFile parseFTPEntry(String listEntry) {
            org.apache.commons.net.ftp.FTPFile file = new org.apache.commons.net.ftp.FTPFile();
            file.setRawListing(listEntry);
            return file;
        }
    }

    /** A commons-net entry parser as an FTPListParser: any line it cannot read fails the whole list. */
    private static class CommonsListParser implements FTPListParser {
        private final FTPFileEntryParser mParser;

        CommonsListParser(FTPFileEntryParser parser) {
            mParser = parser;
        }

        @Override
        public FTPFile[] parse(String[] lines) throws FTPListParseException {
            List<String> list = mParser.preParse(new ArrayList<>(Arrays.asList(lines)));
            FTPFile[] result = new FTPFile[list.size()];
            for (int i = 0; i < result.length; i++) {
                org.apache.commons.net.ftp.FTPFile entry = mParser.parseFTPEntry(list.get(i));
                if (entry == null) {
                    throw new FTPListParseException();
                }
                FTPFile file = new FTPFile();
                file.setName(entry.getName());
                file.setSize(Math.max(0, entry.getSize()));
                if (entry.isDirectory()) {
                    file.setType(FTPFile.TYPE_DIRECTORY);
                } else if (entry.isSymbolicLink()) {
                    file.setType(FTPFile.TYPE_LINK);
                } else {
                    file.setType(FTPFile.TYPE_FILE);
                }
                if (entry.getTimestamp() != null) {
                    file.setModifiedDate(entry.getTimestamp().getTime());
                }
                result[i] = file;
            }
            return result;
        }
    }
}
