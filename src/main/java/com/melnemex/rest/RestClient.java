package com.melnemex.rest;

import com.google.gson.GsonBuilder;
import com.melnemex.util.Constant;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class RestClient {

	private static CommonService commonService;

	public static CommonService getCommonService() {
		if (commonService == null) {
			RestAdapter restAdapter = new RestAdapter.Builder()
					.setEndpoint(Constant.URL)
					// FULL logging reads each response body into memory, so a callback can read it
					// again after the converter has read it.
					.setLogLevel(RestAdapter.LogLevel.FULL)
					.setConverter(new GsonConverter(new GsonBuilder()
							.registerTypeAdapterFactory(new ItemTypeAdapterFactory())
							.create()))
					.build();
			commonService = restAdapter.create(CommonService.class);
		}
		return commonService;
	}
}
