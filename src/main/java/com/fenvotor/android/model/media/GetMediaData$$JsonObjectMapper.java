/*
 * Converts a GetMediaData response to and from JSON through LoganSquare's JsonMapper contract.
 * parse steps through one top-level object and hands each value to parseField, which fills the
 * scalar fields directly. It passes the cr_events and media arrays element by element to the
 * EventItem and MediaItem mappers, which LoganSquare supplies when this class loads. serialize
 * writes the same keys back in a fixed order.
 */
package com.fenvotor.android.model.media;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class GetMediaData$$JsonObjectMapper extends JsonMapper<GetMediaData> {
    public static final JsonMapper<EventItem> COM_FENVOTOR_ANDROID_MODEL_MEDIA_EVENTITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(EventItem.class);
    public static final JsonMapper<MediaItem> COM_FENVOTOR_ANDROID_MODEL_MEDIA_MEDIAITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(MediaItem.class);

  @Override
  public GetMediaData parse(JsonParser jsonParser) throws IOException {
    GetMediaData instance = new GetMediaData();
    // If the parser has not been advanced, its current token is null, so it first moves onto the
    // opening token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object yields null, and skipChildren consumes any nested structure.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips the value of an unknown key when it is an object or array; after a list has been
      // read, the parser already sits on END_ARRAY and nothing is skipped.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(GetMediaData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("end_time".equals(fieldName)) {
      // A JSON null keeps the boxed Long null rather than setting it to 0.
      instance.endTime = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsLong() : null;
    } else if ("cr_events".equals(fieldName)) {
      // The EventItem mapper returns null for any element that is not an object, so an input of
      // [{...}, null] gives a two-element list whose second entry is null. A non-array value
      // leaves crEvents null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<EventItem> list = new ArrayList<EventItem>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          list.add(COM_FENVOTOR_ANDROID_MODEL_MEDIA_EVENTITEM__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.crEvents = list;
      } else {
        instance.crEvents = null;
      }
    } else if ("completed".equals(fieldName)) {
      // completed is a primitive int, so a JSON null or a missing key leaves it at 0.
      instance.completed = jsonParser.getValueAsInt();
    } else if ("media".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          list.add(COM_FENVOTOR_ANDROID_MODEL_MEDIA_MEDIAITEM__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.media = list;
      } else {
        instance.media = null;
      }
    } else if ("vod_hostname".equals(fieldName)) {
      instance.vodHostname = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(GetMediaData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    Long endTime = object.endTime;
    if (endTime != null) {
      jsonGenerator.writeFieldName("end_time"); jsonGenerator.writeNumber( endTime);
    }
    List<EventItem> crEvents = object.crEvents;
    if (crEvents != null) {
      jsonGenerator.writeFieldName("cr_events");
      jsonGenerator.writeStartArray();
      for (EventItem crEventsElement : crEvents) {
        // Null elements are skipped on output, so a two-element list with one null entry is
        // written as a one-element array.
        if (crEventsElement != null) {
          COM_FENVOTOR_ANDROID_MODEL_MEDIA_EVENTITEM__JSONOBJECTMAPPER.serialize(crEventsElement, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // completed is written every time, since an int cannot be null.
    jsonGenerator.writeFieldName("completed"); jsonGenerator.writeNumber( object.completed);
    List<MediaItem> media = object.media;
    if (media != null) {
      jsonGenerator.writeFieldName("media");
      jsonGenerator.writeStartArray();
      for (MediaItem mediaElement : media) {
        if (mediaElement != null) {
          COM_FENVOTOR_ANDROID_MODEL_MEDIA_MEDIAITEM__JSONOBJECTMAPPER.serialize(mediaElement, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.vodHostname != null) {
      jsonGenerator.writeFieldName("vod_hostname"); jsonGenerator.writeString(object.vodHostname);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
