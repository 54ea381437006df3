/*
 * Sends a question instead of a normal post while reusing the parent screen's result handling.
 * doPost calls SendApi.postHelp, then turns its Summary into a PublishResult so the listener from
 * getPostListener sees the same type and flow as an ordinary post.
 */
package com.example.testpic;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welravio.app.shitai.api.SendApi;
import com.welravio.app.shitai.bean.ProviderResult;
import com.welravio.app.shitai.bean.publish.PublishResult;
import com.welravio.app.shitai.bean.summary.Summary;
import com.welravio.app.shitai.net.GetDataListener;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.request.GetJsonListener;

/**
 * A question to a department (post type 4): the publish screen, whose types are the departments,
 * sending the question with SendApi.postHelp (mode publishquestion); the answer goes on as a
 * post's does.
 */
public class PublishedHelpActivity extends PublishedActivity {

	@Override
	public void doPost(String cateId, String memberId, String content, String[] images, String[] videos, String type) {
		// Taken once from the parent, so start, success and failure are handled exactly as for a
		// post.
		final GetJsonListener<PublishResult> listener = getPostListener();
		SendApi.postHelp(mQueue, new GetDataListener<Summary>() {
			@Override
			public void onGetStarted() {
				listener.onStart();
			}

			@Override
			public void onGetCompleted(GetDataResult result, Summary data) {
				if (result.isSuccess() && data != null) {
					// A PublishResult is built from the Summary's status, message and content id
					// by way of a JsonObject and Gson; id is null when the Summary has no content.
					JsonObject answer = new JsonObject();
					answer.addProperty("status", data.getStatus());
					answer.addProperty("message", data.getMessage());
					answer.addProperty("id", data.getContent() == null ? null : data.getContent().getId());
					listener.onSuccess(new Gson().fromJson(answer, PublishResult.class));
				} else {
					// Any unsuccessful result, or success with no data, is reported the same way,
					// as "net_error".
					listener.onFailed(new ProviderResult("net_error", null));
				}
			}
		}, memberId, cateId, content, images, videos[0], type);
	}
}
