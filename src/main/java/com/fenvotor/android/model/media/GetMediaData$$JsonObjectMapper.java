package com.fenvotor.android.model.media;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Each list element is delegated to the EventItem and MediaItem mappers.
 */
public final class GetMediaData$$JsonObjectMapper extends JsonMapper<GetMediaData> {
    public static final JsonMapper<EventItem> COM_FENVOTOR_ANDROID_MODEL_MEDIA_EVENTITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(EventItem.class);
    public static final JsonMapper<MediaItem> COM_FENVOTOR_ANDROID_MODEL_MEDIA_MEDIAITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(MediaItem.class);

  @Override
  public GetMediaData parse(JsonParser jsonParser) throws IOException {
    GetMediaData instance = new GetMediaData();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.R();
    }
    // Anything but an object gives null, not an empty GetMediaData.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.V();
      return null;
    }
    while (jsonParser.R() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.j();
      jsonParser.R();
      parseField(instance, fieldName, jsonParser);
      jsonParser.V();
    }
    return instance;
  }

  @Override
  public void parseField(GetMediaData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("end_time".equals(fieldName)) {
      instance.endTime = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.G() : null;
    } else if ("cr_events".equals(fieldName)) {
      // A non-array cr_events sets crEvents to null rather than an empty list. Elements that are
      // not objects parse to null and are added as null entries.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<EventItem> list = new ArrayList<EventItem>();
        while (jsonParser.R() != JsonToken.END_ARRAY) {
          list.add(COM_FENVOTOR_ANDROID_MODEL_MEDIA_EVENTITEM__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.crEvents = list;
      } else {
        instance.crEvents = null;
      }
    } else if ("completed".equals(fieldName)) {
      instance.completed = jsonParser.F();
    } else if ("media".equals(fieldName)) {
      // The same rule applies to media: a non-array gives null, and non-object elements become
      // null entries.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
        while (jsonParser.R() != JsonToken.END_ARRAY) {
          list.add(COM_FENVOTOR_ANDROID_MODEL_MEDIA_MEDIAITEM__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.media = list;
      } else {
        instance.media = null;
      }
    } else if ("vod_hostname".equals(fieldName)) {
      instance.vodHostname = jsonParser.H(null);
    }
  }

  @Override
  public void serialize(GetMediaData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.G();
    }
    Long endTime = object.endTime;
    if (endTime != null) {
      // end_time is omitted when null, so a round trip keeps it null.
      jsonGenerator.k("end_time"); jsonGenerator.D( endTime);
    }
    List<EventItem> crEvents = object.crEvents;
    if (crEvents != null) {
      jsonGenerator.k("cr_events");
      jsonGenerator.F();
      for (EventItem crEventsElement : crEvents) {
        // Null elements are skipped, so a parsed list holding nulls serializes shorter.
        if (crEventsElement != null) {
          COM_FENVOTOR_ANDROID_MODEL_MEDIA_EVENTITEM__JSONOBJECTMAPPER.serialize(crEventsElement, jsonGenerator, true);
        }
      }
      jsonGenerator.f();
    }
    // completed is always written, unlike the nullable fields around it.
    jsonGenerator.k("completed"); jsonGenerator.z( object.completed);
    List<MediaItem> media = object.media;
    if (media != null) {
      jsonGenerator.k("media");
      jsonGenerator.F();
      for (MediaItem mediaElement : media) {
        if (mediaElement != null) {
          COM_FENVOTOR_ANDROID_MODEL_MEDIA_MEDIAITEM__JSONOBJECTMAPPER.serialize(mediaElement, jsonGenerator, true);
        }
      }
      jsonGenerator.f();
    }
    if (object.vodHostname != null) {
      jsonGenerator.k("vod_hostname"); jsonGenerator.H(object.vodHostname);
    }
    if (writeStartAndEnd) {
      jsonGenerator.j();
    }
  }
}
