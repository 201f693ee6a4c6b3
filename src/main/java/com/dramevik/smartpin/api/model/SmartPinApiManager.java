/*
 * Retrieves a PIN through a two-step encrypted exchange with SmartPinApi. First, initPINDelivery
 * returns a session, a read time and an RSA public key. A fresh AES-256 key is then sent
 * RSA-encrypted to getPINWithKey and used to decrypt the returned PIN. The result of decryption is
 * acknowledged to the server, and pinWasDisplayed later reports display using the URL and session
 * stored by the last getPin call. The async variants run the same work on a new thread and post
 * callback results through HandlerUtil's UI handler.
 */
package com.dramevik.smartpin.api.model;

import com.dramevik.smartpin.api.util.HandlerUtil;
import com.dramevik.smartpin.api.util.security.CryptoUtil;

import java.security.PublicKey;
import java.util.Map;

import javax.crypto.SecretKey;

public class SmartPinApiManager {

    /**
     * Starts at 30 and is replaced by TimeToReadPIN from each initPINDelivery response that getPin
     * reads; getTimeToReadPIN returns it.
     */
    private int timeToReadPin = 30;

    /**
     * Set during getPin and read by pinWasDisplayed, which does nothing while either of these
     * fields is still null.
     */
    private String apiUrl;
    private String sessionId;

    public void getPinAsync(final String URL,
                            final String CARD_ID,
                            final String REQ_REF,
                            final String CU_REF,
                            final String PROV_ID,
                            final String BASE64_SIGNATURE,
                            final String SERVICE_TYPE,
                            final String LA,
                            final String TIME,
                            final SmartPinApiCallback callback) {

        // A new thread is started for each call; the callback is optional, and when it is null the
        // result or error is simply dropped.
        new Thread() {
            @Override
            public void run() {
                try {
                    final String pin = getPin(URL, CARD_ID, REQ_REF, CU_REF, PROV_ID, BASE64_SIGNATURE, SERVICE_TYPE, LA, TIME);
                    if (callback != null) {
                        HandlerUtil.getUIHandler().post(() -> callback.onSuccess(pin));
                    }
                } catch (SmartPinApiException e) {
                    if (callback != null) {
                        HandlerUtil.getUIHandler().post(() -> callback.onError(e));
                    }
                }
            }
        }.start();
    }

    public String getPin(final String URL,
                         final String CARD_ID,
                         final String REQ_REF,
                         final String CU_REF,
                         final String PROV_ID,
                         final String BASE64_SIGNATURE,
                         final String SERVICE_TYPE,
                         final String LA,
                         final String TIME
                         ) throws SmartPinApiException {
        try{
            //Call InitPINDelivery
            SmartPinApi api = new SmartPinApi();
            Map<String,Object> initResponse = api.initPINDelivery(URL,CARD_ID,REQ_REF,CU_REF,PROV_ID,BASE64_SIGNATURE,SERVICE_TYPE,LA,TIME);

            // Stored before any later step can fail, so pinWasDisplayed can still target this
            // session even if key exchange or decryption fails afterwards.
            apiUrl = URL;
            sessionId = (String)initResponse.get("SessionId");
            // The cast unboxes an Integer; a missing or differently typed value throws and ends up
            // as the default exception.
            timeToReadPin = (int)initResponse.get("TimeToReadPIN");
            String pemKey = (String)initResponse.get("PublicKeyPEM");

            //Generates the symmetric key
            SecretKey symKey = CryptoUtil.generateAESSecretKey(256);

            //Asymmetric encryption of the key
            PublicKey rsaPublicKey = CryptoUtil.loadPublicKey(pemKey);
            byte[] encryptedWithRsa = CryptoUtil.RSAEncrypt(symKey.getEncoded(), rsaPublicKey);
            String base64Key = CryptoUtil.byteToBase64(encryptedWithRsa);

            //Call GetPinWithKey
            Map<String,Object> getPinResponse = api.getPINWithKey(URL, sessionId, base64Key);

            String encryptedPIN = (String)getPinResponse.get("Base64EncryptedPIN");
            String iv = (String)getPinResponse.get("Base64IV");

            //Symmetric decryption of the PIN
            String decrypted;
            // Any failure here, including the default exception for an empty PIN, sends a negative
            // acknowledgement before being rethrown.
            try {
                byte[] decryptResponse = CryptoUtil.AESDecrypt(CryptoUtil.base64ToBytes(encryptedPIN), symKey.getEncoded(), CryptoUtil.base64ToBytes(iv));
                String hexResponse = CryptoUtil.bytesToHex(decryptResponse);
                decrypted = extractPin(hexResponse);
                if(decrypted != null && decrypted.length() > 0) {
                    //ACK decryption success
                    api.ackDecryption(URL,sessionId,true);
                    return decrypted;
                } else {
                    throw SmartPinApiException.getDefaultException();
                }

            } catch (Exception e) {
                //ACK decryption fail
                api.ackDecryption(URL,sessionId,false);
                throw e;
            }

        }catch(Exception e) {
            e.printStackTrace();
            // SmartPin exceptions keep their code; everything else, such as parse or crypto
            // errors, becomes code 106.
            if(e instanceof SmartPinApiException) {
                throw (SmartPinApiException)e;
            } else {
                throw SmartPinApiException.getDefaultException();
            }
        }
    }

    public void pinWasDisplayedAsync() {
        new Thread() {
            @Override
            public void run() {
                try {
                    pinWasDisplayed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void pinWasDisplayed() {
        if(apiUrl != null && sessionId != null) {
            SmartPinApi api = new SmartPinApi();
            api.pinWasDisplayed(apiUrl, sessionId);
        }
    }

    public int getTimeToReadPIN() {
        return timeToReadPin;
    }

    /**
     * Reads the decrypted block as hex: the first digit must be format 1, the second hex digit is
     * the PIN length (4 to 14), and that many digits follow. For example, "141234FF" gives format
     * 1, length 4 and PIN "1234".
     */
    private String extractPin(String hexResponse) throws Exception {
        if (hexResponse.length() < 2) {
            throw new Exception("Pin data too short");
        }
        // Parsed as decimal, so a first character that is not a digit throws
        // NumberFormatException.
        int format = Integer.parseInt(hexResponse.substring(0, 1));
        int length = Integer.parseInt(hexResponse.substring(1, 2), 16);
        if (format != 1) {
            throw new Exception("Invalid format :" + format);
        } else if (4 > length || length > 14) {
            throw new Exception("Invalid length :" + length);
        } else {
            return hexResponse.substring(2, length + 2);
        }
    }

    public interface SmartPinApiCallback {
        void onSuccess(String pin);
        void onError(SmartPinApiException error);
    }
}
