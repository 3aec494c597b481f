/*
 * Checks that the text frames put a port after "PORT" and a serial number after "ID", and that
 * each parser rejects the other's header with -1 or null.
 */
package com.app.devlib.util.udp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CiphertextTest {

    @Test
    public void framesAndParsesOnlyItsOwnHeader() {
        assertEquals("PORT8899", Ciphertext.buildWithPort(8899));
        assertEquals("IDEDGE202400001", Ciphertext.buildWithSn("EDGE202400001"));
        assertEquals(-1, Ciphertext.parsePort("ID8899"));
        assertNull(Ciphertext.parseSn("PORT8899"));
    }
}
