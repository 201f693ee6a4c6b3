/*
 * Builds the JSON requests of the key handshake and wraps a request into an HTTP POST. Each create
 * method puts fixed app, dom, srv and op fields plus a header object inside an object stored under
 * a top-level req key, and returns a JsonServerRequest, or null after logging if building the JSON
 * throws. buildHttpPost asks the request for its text under a fresh request id and posts it as
 * UTF-8 JSON.
 */
package com.fenlenix.de.motifconnector.handshake.request;

import com.fenlenix.de.motifconnector.AbstractServerManager;
import com.fenlenix.de.motifconnector.DEServerRequest;
import com.fenlenix.de.motifconnector.JsonServerRequest;
import com.fenlenix.de.utility.Utility;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class RequestFactory {

    /**
     * Creates JSON Request for Getting Public request
     */
    public static DEServerRequest createGetPublicRequest(){
        try{
            JSONObject reqObj = new JSONObject();
            reqObj.put("app", "fenlenix");
            reqObj.put("dom", "Default");
            reqObj.put("srv", "fenlenix");
            reqObj.put("op", "getpubcert");
            JSONObject nestedReq = new JSONObject();
            JSONObject header = new JSONObject();
            nestedReq.put("req", reqObj);
            // The header is attached after reqObj was nested; it still shows up because nestedReq
            // holds reqObj itself, giving {"req":{...,"header":{}}}.
            reqObj.put("header", header);

            String request = nestedReq.toString();

            return new JsonServerRequest(request);
        }catch(Exception e){
            Utility.logE("Exception in createGetPublicRequest", e);
            return null;
        }

    }
    /**
     * Creates JSON Request for Getting Encryption Keys
     */
    public static DEServerRequest createGetEncryptionKeysRequest(String keypairIdentifier, String encodedKey, String transformation){
        try{
            JSONObject reqObj = new JSONObject();
            reqObj.put("app", "fenlenix");
            reqObj.put("dom", "Default");
            reqObj.put("srv", "fenlenix");
            reqObj.put("op", "getenckeys");
            JSONObject nestedReq = new JSONObject();
            JSONObject header = new JSONObject();

            // The header carries the key-pair id, the encoded key and its transformation as given,
            // with fixed AES values for the algorithm and version fields.
            header.put("kpid", keypairIdentifier);
            header.put("ehkalgo", "AES");
            header.put("e2eversion", "AES");
            header.put("ehkencoded", encodedKey);
            header.put("ehktransformation", transformation);

            reqObj.put("header", header);
            nestedReq.put("req", reqObj);

            String request = nestedReq.toString();

            return new JsonServerRequest(request);
        }catch(Exception e){
            Utility.logE("Exception in createGetPublicRequest", e);
            return null;
        }
    }
    public static HttpPost buildHttpPost(DEServerRequest request, String url) {

        // Each call draws a new id from AbstractServerManager, so building the same request twice
        // gives two different ids.
        String stringedRequest = request.getRequest(AbstractServerManager.nextRequestId());
        HttpPost post = new HttpPost(url);
        post.setHeader("Content-Type", "application/json");
        post.setHeader("Accept", "application/json");
        StringEntity entity;
        try {
            entity = new StringEntity(stringedRequest, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Utility.logE("A server request was made with an unsupported encoding and was dropped. The request was:\n" + request.getRequest(), e);
            // Returns null when the entity cannot be built, so callers must check before sending.
            return null;
        }
        post.setEntity(entity);
        return post;
    }
}
