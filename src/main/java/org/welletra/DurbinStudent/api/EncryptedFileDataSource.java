/*
 * Lets ExoPlayer read an encrypted local file as plain bytes. open wraps the file at the URI's
 * path in DecryptingInputStream, seeks by skipping the raw file and re-initialising the shared
 * Cipher at the matching counter block, then sets how many bytes remain. read clamps each request
 * to that count and decrements it; close releases the stream. read assumes a successful open
 * before it.
 */
package org.welletra.DurbinStudent.api;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptedFileDataSource implements DataSource {

    private Cipher cipher;
    private SecretKeySpec secretKeySpec;
    private IvParameterSpec ivSpec;
    private DecryptingInputStream cipherStream;
    private Uri uri;
    /**
     * 0 makes read report end of input; C.LENGTH_UNSET means the length is unknown and nothing is
     * counted down.
     */
    private long bytesRemaining;
    private boolean opened;
    private final TransferListener<? super EncryptedFileDataSource> listener;


    public EncryptedFileDataSource(Cipher cipher,
                                   SecretKeySpec secretKeySpec,
                                   IvParameterSpec ivSpec,
                                   TransferListener<? super EncryptedFileDataSource> listener) {
        this.cipher = cipher;
        this.secretKeySpec = secretKeySpec;
        this.ivSpec = ivSpec;
        this.listener = listener;
    }

    /**
     * e.g. 100 bytes left and a 4096-byte request reads 100; the cast cannot overflow because the
     * result never exceeds length.
     */
    private int clampToBytesRemaining(int length) {
        return bytesRemaining == C.LENGTH_UNSET ? length
                : (int) Math.min(bytesRemaining, length);
    }

    private void openStream() throws FileNotFoundException {
        File encryptedFile = new File(uri.getPath());
        InputStream inStream = new FileInputStream(encryptedFile);
        cipherStream = new DecryptingInputStream(inStream, cipher, secretKeySpec, ivSpec);
    }

    /**
     * Runs right after openStream, before any byte is read, so the file position and the cipher
     * counter move from zero together.
     */
    private void skipTo(DataSpec dataSpec) throws IOException {
        cipherStream.forceSkip(dataSpec.position);
    }

    /**
     * Without a DataSpec length it uses the raw available count after the skip, treating
     * Integer.MAX_VALUE as unknown.
     */
    private void updateBytesRemaining(DataSpec dataSpec) throws IOException {
        if (dataSpec.length != C.LENGTH_UNSET) {
            bytesRemaining = dataSpec.length;
        } else {
            bytesRemaining = cipherStream.available();
            if (bytesRemaining == Integer.MAX_VALUE) {
                bytesRemaining = C.LENGTH_UNSET;
            }
        }
    }


    @Override
    public long open(DataSpec dataSpec) throws EncryptedFileDataSourceException {
        // A second open before close returns the current count and keeps the existing stream and
        // position.
        if (opened) {
            return bytesRemaining;
        }
        this.uri = dataSpec.uri;

        try {
            openStream();
            skipTo(dataSpec);
            updateBytesRemaining(dataSpec);
        } catch (IOException e) {
            throw new EncryptedFileDataSourceException(e);
        }
        opened = true;
        if (listener != null) {
            listener.onTransferStart(this, dataSpec);
        }
        return bytesRemaining;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws EncryptedFileDataSourceException {
        uri = null;
        try {
            if (cipherStream != null) {
                cipherStream.close();
            }
        } catch (IOException e) {
            throw new EncryptedFileDataSourceException(e);
        } finally {
            cipherStream = null;
            if (opened) {
                opened = false;
                if (listener != null) {
                    listener.onTransferEnd(this);
                }
            }
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws EncryptedFileDataSourceException {
        // A zero-length request returns 0 before the remaining count is checked.
        if (readLength == 0) {
            return 0;
        } else if (bytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }
        int bytesToRead = clampToBytesRemaining(readLength);
        int bytesCount;
        try {
            bytesCount = cipherStream.read(buffer, offset, bytesToRead);
        } catch (IOException e) {
            throw new EncryptedFileDataSourceException(e);
        }
        // End of file while a length is still owed means the file is shorter than promised, so it
        // becomes an EOFException; with an unknown length the end is passed on.
        if (bytesCount == C.RESULT_END_OF_INPUT) {
            if (bytesRemaining != C.LENGTH_UNSET) {
                throw new EncryptedFileDataSourceException(new EOFException());
            }
            return C.RESULT_END_OF_INPUT;
        }
        if (bytesRemaining != C.LENGTH_UNSET) {
            bytesRemaining -= bytesCount;
        }
        if (listener != null) {
            listener.onBytesTransferred(this, bytesCount);
        }
        return bytesCount;
    }


    /**
     * The Cipher handed to super is the object forceSkip re-initialises, so reads after a skip
     * decrypt from the new counter.
     */
    public static class DecryptingInputStream extends CipherInputStream {

        private InputStream inputStream;
        private Cipher cipher;
        private SecretKeySpec secretKeySpec;
        private IvParameterSpec ivSpec;

        public DecryptingInputStream(InputStream inputStream, Cipher cipher,
                                     SecretKeySpec secretKeySpec, IvParameterSpec ivSpec) {
            super(inputStream, cipher);
            this.inputStream = inputStream;
            this.cipher = cipher;
            this.secretKeySpec = secretKeySpec;
            this.ivSpec = ivSpec;
        }

        /**
         * Returns the raw file's count, not CipherInputStream's buffered decrypted count, so
         * updateBytesRemaining sees the bytes left in the file.
         */
        @Override
        public int available() throws IOException {
            return inputStream.available();
        }

        // Skips the raw stream and moves the cipher's counter to the matching block,
        // consuming the bytes already passed inside that block.
        public long forceSkip(long n) throws IOException {
            long skipped = inputStream.skip(n);
            try {
                // Splits n into whole 16-byte blocks and a remainder; e.g. n = 40 gives skipBytes
                // 2 and skipBytesMod 8.
                int skipBytesMod = (int) (n % 16L);
                long skipBytes = (n - skipBytesMod) / 16L;
                // The IV is read as an unsigned number, so position 40 starts from IV + 2.
                byte[] ivBytes = new BigInteger(1, ivSpec.getIV())
                        .add(BigInteger.valueOf(skipBytes)).toByteArray();
                IvParameterSpec newParams;
                // toByteArray drops leading zero bytes, so a short result is right-aligned in a
                // zeroed 16-byte array.
                if (ivBytes.length < 16) {
                    byte[] fixed = new byte[16];
                    java.lang.System.arraycopy(ivBytes, 0, fixed, 16 - ivBytes.length, ivBytes.length);
                    newParams = new IvParameterSpec(fixed);
                } else {
                    // A 17-byte result from a sign byte or a sum past 128 bits keeps its last 16
                    // bytes, wrapping the counter.
                    newParams = new IvParameterSpec(ivBytes, ivBytes.length - 16, 16);
                }
                cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, newParams);
                // Pushing skipBytesMod throwaway bytes through update advances the cipher within
                // the block to match the file position; 8 bytes for n = 40.
                byte[] dummy = new byte[skipBytesMod];
                cipher.update(dummy, 0, skipBytesMod, dummy);
                Arrays.fill(dummy, (byte) 0);
                return skipped;
            } catch (Exception ignored) {
                return 0L;
            }
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return super.read(b, off, len);
        }

    }

    /**
     * Wraps IOExceptions from open, read and close so callers see one exception type.
     */
    public static final class EncryptedFileDataSourceException extends IOException {

        public EncryptedFileDataSourceException(IOException cause) {
            super(cause);
        }
    }
}
