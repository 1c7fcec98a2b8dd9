/*
 * Converts MediaItem objects to and from JSON through LoganSquare's JsonMapper contract. parse
 * walks one top-level object and hands each value to parseField, which matches the key and fills
 * the field; unknown keys are skipped. Dates, media type and record mode go through dedicated
 * converter instances held in static fields, and serialize uses the same converter for each field
 * that parsing did. Null strings and a null video length are left out of the output, while the
 * edgeStorageMediaReady boolean is always written.
 */
package com.fenvotor.android.model.media;

import app.media.timeline.MediaTypeConverter;
import app.media.timeline.RecordingModeConverter;
import app.data.date.FlexibleDateConverter;
import app.data.date.IsoDateConverter;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class MediaItem$$JsonObjectMapper extends JsonMapper<MediaItem> {
    /**
     * start_date is read with the ISO converter, while datetime and end_date use the flexible one;
     * each field uses its own converter in both directions.
     */
    public static final IsoDateConverter COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTERISO8061 = new IsoDateConverter();
    public static final FlexibleDateConverter COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTER = new FlexibleDateConverter();
    /**
     * These two converters produce the Boolean values stored in MediaItem's type and recordMode
     * fields.
     */
    public static final MediaTypeConverter COM_FENVOTOR_ANDROID_MODEL_MEDIA_MEDIATYPECONVERTER = new MediaTypeConverter();
    public static final RecordingModeConverter COM_FENVOTOR_ANDROID_MODEL_MEDIA_RECORDMODETYPECONVERTER = new RecordingModeConverter();

  @Override
  public MediaItem parse(JsonParser jsonParser) throws IOException {
    MediaItem instance = new MediaItem();
    // An unread parser has a null current token, so it first steps onto the opening token; a
    // parser already on START_OBJECT, as for an array element, is left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object returns null, and skipChildren consumes nested content so the
    // caller stays in step.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips past an object or array value belonging to a key that parseField does not handle.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(MediaItem instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("bucket".equals(fieldName)) {
      instance.bucket = jsonParser.getValueAsString(null);
    } else if ("camera_hash".equals(fieldName)) {
      instance.cameraHash = jsonParser.getValueAsString(null);
    } else if ("datetime".equals(fieldName)) {
      instance.datetime = COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTER.parse(jsonParser);
    } else if("edgeStorageDownloadUrl".equals(fieldName)) {
      instance.edgeStorageDownloadUrl = jsonParser.getValueAsString(null);
    } else if("edgeStorageMediaReady".equals(fieldName)) {
      // A JSON null or an unreadable value gives false, the same as the field's default.
      instance.edgeStorageMediaReady = jsonParser.getValueAsBoolean();
    } else if("edgeStoragePlaybackUrl".equals((fieldName))) {
      instance.edgeStoragePlaybackUrl = jsonParser.getValueAsString(null);
    } else if ("end_date".equals(fieldName)) {
      instance.endDate = COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTER.parse(jsonParser);
    } else if ("media_id".equals(fieldName)) {
      instance.mediaId = jsonParser.getValueAsString(null);
    } else if ("type".equals(fieldName)) {
      instance.type = COM_FENVOTOR_ANDROID_MODEL_MEDIA_MEDIATYPECONVERTER.parse(jsonParser);
    } else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString(null);
    } else if ("record_mode".equals(fieldName)) {
      instance.recordMode = COM_FENVOTOR_ANDROID_MODEL_MEDIA_RECORDMODETYPECONVERTER.parse(jsonParser);
    } else if ("start_date".equals(fieldName)) {
      // start_date is the only date read with the ISO converter.
      instance.startDate = COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTERISO8061.parse(jsonParser);
    } else if ("storage".equals(fieldName)) {
      instance.storage = jsonParser.getValueAsString(null);
    } else if("trigger".equals(fieldName)) {
      instance.trigger = jsonParser.getValueAsString(null);
    } else if ("video_length".equals(fieldName)) {
      // A JSON null keeps videoLength null instead of 0.
      instance.videoLength = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsInt() : null;
    } else if ("videoUrl".equals(fieldName)) {
      instance.videoUrl = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(MediaItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Callers that write the enclosing braces themselves pass false.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.bucket != null) {
      jsonGenerator.writeFieldName("bucket"); jsonGenerator.writeString(object.bucket);
    }
    if (object.cameraHash != null) {
      jsonGenerator.writeFieldName("camera_hash"); jsonGenerator.writeString(object.cameraHash);
    }
    // Dates, type and record mode are handed to their converters even when null, so each converter
    // decides what is written for a null value.
    COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTER.serialize(object.datetime, "datetime", true, jsonGenerator);
    if (object.edgeStorageDownloadUrl != null) {
      jsonGenerator.writeFieldName("edgeStorageDownloadUrl"); jsonGenerator.writeString(object.edgeStorageDownloadUrl);
    }
    // Written every time, because a primitive boolean has no null state to leave out.
    boolean edgeStorageMediaReady = object.edgeStorageMediaReady;
        jsonGenerator.writeFieldName("edgeStorageMediaReady");
        jsonGenerator.writeBoolean(edgeStorageMediaReady);
    if (object.edgeStoragePlaybackUrl != null) {
      jsonGenerator.writeFieldName("edgeStoragePlaybackUrl"); jsonGenerator.writeString(object.edgeStoragePlaybackUrl);
    }
    COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTER.serialize(object.endDate, "end_date", true, jsonGenerator);
    if (object.mediaId != null) {
      jsonGenerator.writeFieldName("media_id"); jsonGenerator.writeString(object.mediaId);
    }
    COM_FENVOTOR_ANDROID_MODEL_MEDIA_MEDIATYPECONVERTER.serialize(object.type, "type", true, jsonGenerator);
    if (object.name != null) {
      jsonGenerator.writeFieldName("name"); jsonGenerator.writeString(object.name);
    }
    COM_FENVOTOR_ANDROID_MODEL_MEDIA_RECORDMODETYPECONVERTER.serialize(object.recordMode, "record_mode", true, jsonGenerator);
    COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTERISO8061.serialize(object.startDate, "start_date", true, jsonGenerator);
    if (object.storage != null) {
      jsonGenerator.writeFieldName("storage"); jsonGenerator.writeString(object.storage);
    }
    if (object.trigger != null) {
      jsonGenerator.writeFieldName("trigger"); jsonGenerator.writeString(object.trigger);
    }
    // A null length is left out, and parsing the output then keeps videoLength null.
    Integer videoLength = object.videoLength;
    if (videoLength != null) {
      jsonGenerator.writeFieldName("video_length"); jsonGenerator.writeNumber( videoLength);
    }
    if (object.videoUrl != null) {
      jsonGenerator.writeFieldName("videoUrl"); jsonGenerator.writeString(object.videoUrl);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
