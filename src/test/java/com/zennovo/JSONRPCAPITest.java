/*
 * Checks both ways JSONRPCAPI gives null: an error reply from the stub server, and a refused
 * connection to a port that has just been freed.
 */
package com.zennovo;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class JSONRPCAPITest {

    @Test
    public void answersNullOnAnErrorAnswerOrNoServer() throws Exception {
        TestSupport.useStubServer();
        assertNull(JSONRPCAPI.getChannelUrl(999));

        // Port 0 binds any free port, and closing it leaves a port that nothing listens on.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        JSONRPCAPI.API_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        assertNull(JSONRPCAPI.getMovieList());
    }
}
