/*
 * Hands ExoPlayer a new EncryptedFileDataSource on each createDataSource call. Every source it
 * makes receives the same Cipher, key, IV and listener objects given to the constructor, so the
 * Cipher's state is shared among them rather than copied.
 */
package org.welletra.DurbinStudent.api;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedDataSourceFactory implements DataSource.Factory {

    /**
     * Passed on as is; forceSkip in a created source re-initialises this object.
     */
    private Cipher cipher;
    private SecretKeySpec secretKeySpec;
    private IvParameterSpec ivSpec;
    private TransferListener<? super DataSource> listener;

    public EncryptedDataSourceFactory(Cipher cipher,
                                      SecretKeySpec secretKeySpec,
                                      IvParameterSpec ivSpec,
                                      TransferListener<? super DataSource> listener) {
        this.cipher = cipher;
        this.secretKeySpec = secretKeySpec;
        this.ivSpec = ivSpec;
        this.listener = listener;
    }

    @Override
    public EncryptedFileDataSource createDataSource() {
        return new EncryptedFileDataSource(cipher, secretKeySpec, ivSpec, listener);
    }

}
