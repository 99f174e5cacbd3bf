/*
 * Sends one forgot-password GET request for an account and turns the HttpHelper callback into one
 * onResult call on the listener. That call carries the account back, so the caller knows which
 * request it answers. The response body is parsed as a BaseResult; status 0 counts as success, and
 * any other status is mapped to a message by NetworkRetMeans. Every path through onResponse ends
 * in exactly one onResult call.
 */
package com.dorronix.lvdao.login;

import com.dorronix.generaltool.AppContext;
import com.dorronix.lvdao.R;
import com.dorronix.lvdao.data.json.BaseResult;
import com.dorronix.lvdao.network.NetworkRetMeans;
import com.dorronix.network.HttpCallback;
import com.dorronix.network.HttpHelper;

import flexjson.JSONDeserializer;

import java.util.HashMap;

/*
 http request to the server
 */
public class ForgetPasswordHttpRequest implements HttpCallback
{
    public interface IForgetPasswordCallbackListener
    {
        /*
        forget password result
         */
        public void onResult(String accountString, boolean result, String errorMessage);
    }

    public ForgetPasswordHttpRequest(String account, IForgetPasswordCallbackListener callbackListener)
    {
        accountString = account;
        mCallbackListener = callbackListener;
    }
    /**
     * Public, and passed unchanged in every onResult call, so the listener sees the account the
     * request was built with.
     */
    public String accountString;

    private IForgetPasswordCallbackListener mCallbackListener;

    public void sendRequest()
    {
        HashMap<String, String> paramHashMap = new HashMap<String, String>();
        paramHashMap.put("module", "Member");
        paramHashMap.put("action", "forgotPassword");
        paramHashMap.put("account", accountString);

        // The module and action pair selects the server operation, and this object receives the
        // answer in onResponse.
        HttpHelper.lvdaoHttp_Get("/api", paramHashMap, this, 0, null);
    }

    @Override
    public void onResponse(byte[] result, int status, int id, Object callbackData)
    {
        // Only status 1 reaches the body. Every other value is reported as a network timeout,
        // whatever the real cause.
        if (status != 1)
        {
            onResultFail(AppContext.getInstance().getString(R.string.networktimeout));
        }
        else
        {
            if (result == null)
            {
                onResultFail(AppContext.getInstance().getString(R.string.networkreterror));
            }
            else
            {
                // Decoded with the platform's default charset before JSON parsing.
                String resultString = new  String(result);
                JSONDeserializer<BaseResult> deserializer = new JSONDeserializer<>();
                BaseResult resultData;
                try
                {
                    resultData = deserializer.deserialize(resultString, BaseResult.class);
                }
                catch (Exception e)
                {
                    // An answer that is no JSON, such as a gateway's error page.
                    onResultFail(AppContext.getInstance().getString(R.string.networkreterror));
                    return;
                }
                // This is the server's own status field, where 0 means success; a status of 3, for
                // instance, becomes whatever text getForgetPasswordRetMeans returns for 3.
                if (resultData.getStatus() == 0)
                {
                    onResultSuccess();
                }
                else
                {
                    onResultFail(NetworkRetMeans.getForgetPasswordRetMeans(resultData.getStatus()));
                }
            }
        }
    }

    private void onResultSuccess()
    {
        // Success reports an empty error message.
        mCallbackListener.onResult(accountString, true, "");
    }

    private void onResultFail(String errMsg)
    {
        mCallbackListener.onResult(accountString, false, errMsg);
    }
}
