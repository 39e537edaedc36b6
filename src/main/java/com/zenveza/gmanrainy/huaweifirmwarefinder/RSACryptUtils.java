package com.zenveza.gmanrainy.huaweifirmwarefinder;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts what the app sends to the firmware access check with the service's public key; only
 * the service, which holds the private key, can read it.
 */
public class RSACryptUtils {

    private static final String PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwE+YblyWRSacSij3kaaxl5RlcPpIl/KbOwliN1EeXrf2tMqTw4fq"
            + "NXn5ECAZhvJpIDTmiftzpXMNBbYM5pxZ5RAfKZW2kpPUrl7ZKegPPOqZ6rIbRr9rMFiNlAxJDIS2wuKg29aAYG22bAPkXL5Q"
            + "5TXe0McIZcNQ9Tod26l8kACnp1wWJI5JbycmF0OHd5gkbyeIcBTV2d5NKEn/wH+1rP8jlhryMp8yJ0ny3hPbhlCxbFcKVv3O"
            + "FYolki2c6LrmiGwsIMMOcIDaTQETLG3QPYxp88s/ApvTPnFIwKfUFlYZPY9LiaL1pFllN0zk/4e2USp3TQwS2nSKfQ4Rn9xu5wIDAQAB";

    public byte[] rsaEncrypt(byte[] data) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
