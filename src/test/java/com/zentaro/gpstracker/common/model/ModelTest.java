/*
 * Checks that a Model survives encoding through Java object streams and decoding by the Model
 * stream constructor. roundTrip encodes a model into an in-memory buffer and decodes it again. One
 * test fills every kind of nested object (tracker, status, geofence, contact, history, APN) and
 * compares the fields after the trip. The other writes name/value pairs by hand to show that
 * unknown names are skipped while known names are still read into their sections.
 */
package com.zentaro.gpstracker.common.model;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ModelTest {

    /**
     * The try block closes the ObjectOutputStream before the bytes are read. Closing flushes its
     * buffered block data, so calling toByteArray earlier could return a truncated stream.
     */
    private static Model roundTrip(Model model) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream encoder = new ObjectOutputStream(bytes)) {
            model.encode(encoder);
        }
        try (ObjectInputStream decoder = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return new Model(decoder);
        }
    }

    @Test
    public void savedModelComesBackWhole() throws IOException {
        Model model = new Model();
        model.setUsername("anna");
        model.setPassword("Secret-1");
        model.setNewsletter(true);
        GPSTracker tracker = new GPSTracker();
        tracker.setId("T1");
        tracker.setName("Car");
        tracker.setImeiNr("123456789012345");
        tracker.setCallMode(CallModeType.BOTH.getValue());
        tracker.setColor(0xff00ff00);
        tracker.setApnId("ALL.DEF");
        tracker.setDateRangeTo(1700000000L);
        tracker.getStatus().setLat(48137154);
        tracker.getStatus().setAddress("Marienplatz");
        tracker.getStatus().setDatetime(new Date(1700000000000L));
        tracker.getStatus().setGsmLevel(3);
        GeoFence fence = new GeoFence();
        fence.setName("Home");
        fence.setRadius(250);
        fence.setType(GeofenceType.BOTH.getValue());
        fence.setSmsAlarm(true);
        tracker.getGeofences().add(fence);
        Contact contact = new Contact();
        contact.setName("Ben");
        contact.setPhone("+4912345");
        contact.setType(ContactType.WHITELIST.getValue());
        tracker.getContacts().add(contact);
        History history = new History();
        history.setLon(11575382);
        history.setDatetime(new Date(1699990000000L));
        history.setType(HistoryAlarmType.SOS.getValue());
        tracker.getHistory().add(history);
        model.getGpstrackers().add(tracker);
        Apn apn = new Apn();
        apn.setIdentifier("ALL.DEF");
        apn.setCountry("Auto");
        model.getApn().add(apn);

        // Everything set above must come back from one encode and decode. The asserts look up the
        // tracker by its id and the APN by its identifier, so those keys must survive as well.
        Model back = roundTrip(model);

        assertEquals("anna", back.getUsername());
        assertEquals("Secret-1", back.getPassword());
        assertTrue(back.getNewsletter());
        assertEquals(1, back.getGpstrackers().size());
        GPSTracker t = back.getCurrentGPSTracker("T1");
        assertEquals("Car", t.getName());
        assertEquals("123456789012345", t.getImeiNr());
        assertEquals(CallModeType.BOTH.getValue(), t.getCallMode());
        assertEquals(0xff00ff00, t.getColor());
        assertEquals(1700000000L, t.getDateRangeTo());
        assertEquals(48137154, t.getStatus().getLat());
        assertEquals("Marienplatz", t.getStatus().getAddress());
        // Dates are compared as epoch milliseconds, the exact value passed to the Date constructor
        // above.
        assertEquals(1700000000000L, t.getStatus().getDatetime().getTime());
        assertEquals(3, t.getStatus().getGsmLevel());
        GeoFence f = t.getGeofences().get(0);
        assertEquals("Home", f.getName());
        assertEquals(250, f.getRadius());
        assertEquals(GeofenceType.BOTH.getValue(), f.getType());
        assertTrue(f.getSmsAlarm());
        Contact c = t.getContacts().get(0);
        assertEquals("Ben", c.getName());
        assertEquals(ContactType.WHITELIST.getValue(), c.getType());
        History h = t.getHistory().get(0);
        assertEquals(11575382, h.getLon());
        assertEquals(1699990000000L, h.getDatetime().getTime());
        assertEquals(HistoryAlarmType.SOS.getValue(), h.getType());
        assertEquals("Auto", back.getCurrentAPN("ALL.DEF").getCountry());
    }

    @Test
    public void unknownNamesAreSkipped() throws IOException {
        // The pairs are laid out the way the asserts below expect the decoder to read them. A
        // top-level username comes first. A gpsTracker pair follows, and the id and name after it
        // are expected on that tracker. An empty pair comes next, after which maptype is expected
        // on the model again. A final empty pair closes the stream.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream encoder = new ObjectOutputStream(bytes)) {
            new NameValuePair("username", "anna").encode(encoder);
            // A name the decoder does not know. The test passes only if the decoder skips it and
            // the next known pair is still applied.
            new NameValuePair("added-later", "x").encode(encoder);
            new NameValuePair("gpsTracker", "").encode(encoder);
            new NameValuePair("id", "T1").encode(encoder);
            // An unknown name inside the tracker section; the tracker's name, which comes next,
            // must still be read.
            new NameValuePair("unknown", "y").encode(encoder);
            new NameValuePair("name", "Car").encode(encoder);
            // Separates the tracker's pairs from maptype, which the last assert expects to find on
            // the model with value 2.
            new NameValuePair().encode(encoder);
            new NameValuePair("maptype", "2").encode(encoder);
            // The closing empty pair of the stream the Model constructor reads.
            new NameValuePair().encode(encoder);
        }
        Model back;
        try (ObjectInputStream decoder = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            back = new Model(decoder);
        }
        assertEquals("anna", back.getUsername());
        assertEquals("Car", back.getCurrentGPSTracker("T1").getName());
        assertEquals(2, back.getMapType());
    }
}
