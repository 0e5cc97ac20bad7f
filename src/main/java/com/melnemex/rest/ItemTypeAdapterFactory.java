/*
 * Makes Gson read a payload from inside a wrapper object. For any type it is asked about, the
 * factory returns an adapter that reads the JSON into a tree and, if the tree is an object,
 * replaces it with the value under a known envelope key. Gson's normal adapter then builds the
 * type from that value. Writing passes through unchanged.
 */
package com.melnemex.rest;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ItemTypeAdapterFactory implements TypeAdapterFactory {
	 private static String TAG = ItemTypeAdapterFactory.class.getSimpleName();


	@Override
	public <T> TypeAdapter<T> create(Gson gson, final TypeToken<T> type) {
		// getDelegateAdapter skips this factory, so the delegate is the adapter Gson would use
		// without it, and the wrapper never calls itself.
		final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
		final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
		
		return new TypeAdapter<T>() {

			public void write(JsonWriter out, T value) throws IOException {
				delegate.write(out, value);
			}

			public T read(JsonReader in) throws IOException {
				if (in.peek() == JsonToken.NULL) {
					in.nextNull();
					return null;
				}
				JsonElement tree = elementAdapter.read(in);
				// Unwrap the payload from its envelope key; later keys take precedence
				if (tree.isJsonObject()) {
					JsonObject obj = tree.getAsJsonObject();


					// For {"data":{...},"damages":[...]} the damages array wins. Nested objects
					// carrying one of these keys are unwrapped too, because Gson asks this factory
					// for field and element types as well.
					if (obj.has("data")) {
						tree = obj.get("data");
					}
					if (obj.has("packagingList")) {
						tree = obj.get("packagingList");
					}
					if (obj.has("damages")) {
						tree = obj.get("damages");
					}
					if (obj.has("delivery_notes")) {
						tree = obj.get("delivery_notes");
					}
					if (obj.has("transportDamageDetails")) {
						tree = obj.get("transportDamageDetails");
					}


				}
				// An object with none of the keys, or a non-object such as an array, reaches the
				// delegate as it was read.
				return delegate.fromJsonTree(tree);
			}
		}.nullSafe();
	}

}
