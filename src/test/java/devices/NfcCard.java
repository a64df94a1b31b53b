/*
 * Stand-in for a campus card tapped on the phone's NFC antenna, under Robolectric's NFC shadows: a
 * Tag offering IsoDep whose transceive hands each APDU to a PbocCard (ShadowIsoDep itself only
 * replays canned answers). Tests that tap a card use @Config(shadows = NfcCard.class).
 */
package devices;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

@Implements(IsoDep.class)
public class NfcCard extends ShadowIsoDep {
    /** The card on the antenna; null once it is taken away. */
    public static PbocCard card;

    public static Tag tap(PbocCard c) {
        // The card must be set before the tag is handed to the app, because transceive reads it.
        card = c;
        return Tag.createMockTag(new byte[] {4, 1, 2, 3}, new int[] {TagTechnology.ISO_DEP}, new Bundle[] {new Bundle()}, 0L);
    }

    @Implementation
    @Override
    protected byte[] transceive(byte[] data) throws IOException {
        // A missing card fails like a lost tag, with an IOException instead of a reply.
        if (card == null) {
            throw new IOException("Tag was lost.");
        }
        return card.transmit(data);
    }
}
