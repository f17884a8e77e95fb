/*
 * Collects free-text feedback from an EditText and turns it into a JSON body; it can also travel
 * between components as a Parcelable. bindToEditText keeps the comments field in step with the
 * text until the returned Subscription is unsubscribed. convertToJson then serializes the current
 * text through a custom Gson serializer.
 */
package com.zalbeno.prm.go.model.activities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;

import java.lang.reflect.Type;

import rx.Subscription;
import rx.android.widget.OnTextChangeEvent;
import rx.android.widget.WidgetObservable;
import rx.functions.Action1;

public class Feedback implements Parcelable {
    @Expose protected String comments;

    public String getComments() {
        return comments;
    }

    /**
     * Each text event overwrites comments with the full current text; the caller owns the
     * Subscription and must unsubscribe it to stop updating this object.
     */
    public Subscription bindToEditText(EditText editText) {
        return WidgetObservable.text(editText)
                .subscribe(new Action1<OnTextChangeEvent>() {
                    @Override
                    public void call(OnTextChangeEvent onTextChangeEvent) {
                        Feedback.this.comments = onTextChangeEvent.text().toString();
                    }
                });
    }

    public String convertToJson() {
        // A new Gson with the custom serializer is built on each call, so the output has the shape
        // {"data":{"comments":...}} instead of Gson's default field mapping.
        final GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Feedback.class, new FeedbackSerializer());
        final Gson gson = builder.create();
        return gson.toJson(this);
    }

    /**
     * As an inner class it reads comments from the enclosing Feedback rather than from src;
     * convertToJson passes this, so both refer to the same object.
     */
    private class FeedbackSerializer implements JsonSerializer<Feedback> {
        @Override
        public JsonElement serialize(Feedback src, Type typeOfSrc, JsonSerializationContext context) {
            final JsonObject data = new JsonObject();
            // Null or empty comments are left out, which produces {"data":{}}.
            if (!TextUtils.isEmpty(comments)) {
                data.addProperty("comments", comments);
            }
            final JsonObject wrapper = new JsonObject();
            wrapper.add("data", data);
            return wrapper;
        }
    }

    //region class boilerplate
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only comments is parceled, and the Parcel constructor reads it back from the same
        // position.
        dest.writeString(this.comments);
    }

    public Feedback() {
    }

    private Feedback(Parcel in) {
        this.comments = in.readString();
    }

    public static final Creator<Feedback> CREATOR = new Creator<Feedback>() {
        @Override
        public Feedback createFromParcel(Parcel source) {
            return new Feedback(source);
        }

        @Override
        public Feedback[] newArray(int size) {
            return new Feedback[size];
        }
    };
    //endregion
}
