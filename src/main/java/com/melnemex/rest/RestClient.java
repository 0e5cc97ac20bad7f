package com.melnemex.rest;

import com.google.gson.GsonBuilder;
import com.melnemex.util.Constant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import retrofit.RestAdapter;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.client.UrlConnectionClient;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class RestClient {

	private static CommonService commonService;

	public static CommonService getCommonService() {
		if (commonService == null) {
			RestAdapter restAdapter = new RestAdapter.Builder()
					.setEndpoint(Constant.URL)
					.setClient(new BufferingClient())
					.setConverter(new GsonConverter(new GsonBuilder()
							.registerTypeAdapterFactory(new ItemTypeAdapterFactory())
							.create()))
					.build();
			commonService = restAdapter.create(CommonService.class);
		}
		return commonService;
	}

	/**
	 * Keeps each response body in memory, so that a callback can read it again after the
	 * converter has read it.
	 */
	private static class BufferingClient extends UrlConnectionClient {

		@Override
		public Response execute(Request request) throws IOException {
			Response response = super.execute(request);
			TypedInput body = response.getBody();
			if (body == null)
				return response;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = body.in();
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1)
					out.write(buffer, 0, count);
			} finally {
				in.close();
			}
			return new Response(response.getUrl(), response.getStatus(), response.getReason(),
					response.getHeaders(), new TypedByteArray(body.mimeType(), out.toByteArray()));
		}
	}
}
