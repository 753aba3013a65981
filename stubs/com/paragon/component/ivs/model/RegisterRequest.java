package com.paragon.component.ivs.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * Replacement for the IVS client library's request that registers a store purchase with an
 * account. Stored as JSON between runs.
 */
public final class RegisterRequest
{
    public final String orderId;
    public final String productId;
    public final String purchaseToken;
    public final String signature;
    public final long purchaseTime;
    public final int purchaseState;
    public final int featureId;

    public RegisterRequest(String orderId, String productId, String purchaseToken, String signature, long purchaseTime, int purchaseState, int featureId)
    {
        this.orderId = orderId;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.signature = signature;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.featureId = featureId;
    }

    public static String toJson(Collection<RegisterRequest> requests)
    {
        JSONArray array = new JSONArray();
        try
        {
            for (RegisterRequest request : requests)
            {
                array.put(new JSONObject().put("orderId", request.orderId).put("productId", request.productId)
                        .put("purchaseToken", request.purchaseToken).put("signature", request.signature)
                        .put("purchaseTime", request.purchaseTime).put("purchaseState", request.purchaseState)
                        .put("featureId", request.featureId));
            }
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
        return array.toString();
    }

    public static List<RegisterRequest> fromJson(String json)
    {
        List<RegisterRequest> requests = new ArrayList<RegisterRequest>();
        try
        {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject o = array.getJSONObject(i);
                requests.add(new RegisterRequest(o.optString("orderId", null), o.optString("productId", null),
                        o.optString("purchaseToken", null), o.optString("signature", null), o.getLong("purchaseTime"),
                        o.getInt("purchaseState"), o.getInt("featureId")));
            }
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
        return requests;
    }

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof RegisterRequest))
        {
            return false;
        }
        RegisterRequest that = (RegisterRequest) other;
        return purchaseTime == that.purchaseTime && purchaseState == that.purchaseState && featureId == that.featureId
                && Objects.equals(orderId, that.orderId) && Objects.equals(productId, that.productId)
                && Objects.equals(purchaseToken, that.purchaseToken) && Objects.equals(signature, that.signature);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(orderId, productId, purchaseToken, signature, purchaseTime, purchaseState, featureId);
    }
}
