/*
 * One server and channel serve all tests. Each test runs its calls while printed captures standard
 * output, then finds lines with line and checks them, tying client and server sides together
 * through the ids in the text.
 */
package com.alibaba.arms.apm.plugin.grpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.navercorp.pinpoint.bootstrap.Agent;
import com.navercorp.pinpoint.bootstrap.context.Trace;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;

import io.grpc.ManagedChannel;
import io.grpc.Server;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs gRPC as woven by the agent (surefire starts the JVM with it) and reads the spans it prints.
 */
public class GRpcTraceTest {

    private static final TraceContext traceContext = Agent.getTraceContext();
    private static Server server;
    private static ManagedChannel channel;

    @BeforeClass
    public static void startServer() throws Exception {
        server = GRpcExample.startServer();
        channel = GRpcExample.channel(server);
    }

    @AfterClass
    public static void stopServer() {
        channel.shutdownNow();
        server.shutdownNow();
    }

    private static String printed(Callable<?> calls) throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // System.out is global, so lines printed on other threads, such as the server's, are
        // captured too while calls runs.
        System.setOut(new PrintStream(out, true));
        try {
            calls.call();
        } finally {
            // Restored even when calls throws, so a failed assertion does not leave output
            // captured.
            System.setOut(stdout);
        }
        return out.toString();
    }

    private static String line(String printed, String fragment) {
        for (String line : printed.split("\n")) {
            if (line.contains(fragment)) {
                return line;
            }
        }
        // fail throws, so the return below only satisfies the compiler.
        fail("no line with " + fragment + " in:\n" + printed);
        return null;
    }

    @Test
    public void tracedCallsCarryTheTraceToTheServer() throws Exception {
        String printed = printed(() -> {
            Trace trace = traceContext.newTraceObject();
            assertEquals("Hello a", GRpcExample.call(channel, GRpcExample.HELLO, "a"));
            assertEquals("b", GRpcExample.call(channel, GRpcExample.ECHO, "b"));
            trace.close();
            return null;
        });
        // The hand-made trace records no service type, so its span prints as UNKNOWN; group 1
        // keeps the transactionId= prefix and group 2 is the client span id.
        Matcher client = Pattern.compile("span UNKNOWN (transactionId=\\S+) spanId=(\\d+)").matcher(printed);
        assertTrue(printed, client.find());
        String target = "localhost:" + server.getPort();
        for (String[] call : new String[][] {{"demo.Greeter/Hello", "Unary"}, {"demo.Greeter/Echo", "Streaming"}}) {
            String event = line(printed, "args[0]=" + call[0]);
            assertTrue(event, event.startsWith("    event gRPC-Client {nextSpanId="));
            assertTrue(event, event.endsWith("destinationId=" + call[0] + ", endPoint=" + target + "}"));
            // e.g. "{nextSpanId=42, ...}" gives "42", the id the server span must carry.
            String nextSpanId = event.replaceAll(".*nextSpanId=(\\d+).*", "$1");

            // The trailing space keeps spanId=42 from matching spanId=421.
            String span = line(printed, "spanId=" + nextSpanId + " ");
            assertTrue(span, span.startsWith("span gRPC-Server " + client.group(1) + " spanId=" + nextSpanId
                    + " parentSpanId=" + client.group(2) + " {rpc=" + call[0] + ", endPoint=/127.0.0.1:" + server.getPort()
                    + ", remoteAddress=/127.0.0.1:"));
            // call[1] picks the handler class: Unary for Hello, Streaming for the bidi Echo.
            assertTrue(span, span.contains(", parentApplication=grpc-app, acceptorHost=" + target + ", api=io.grpc.stub.ServerCalls$"
                    + call[1] + "ServerCallHandler.startCall(io.grpc.ServerCall, io.grpc.Metadata)}"));
        }
    }

    @Test
    public void untracedCallGoesOnAndTheServerStartsANewTrace() throws Exception {
        String printed = printed(() -> {
            assertEquals("Hello b", GRpcExample.call(channel, GRpcExample.HELLO, "b"));
            return null;
        });
        line(printed, "ClientCallInterceptor - trace is null");
        assertFalse(printed, printed.contains("gRPC-Client"));
        String span = line(printed, "span gRPC-Server");
        // With no caller trace the server starts a root span, parent -1, with no parentApplication
        // or acceptorHost.
        assertTrue(span, span.contains(" parentSpanId=-1 {rpc=demo.Greeter/Hello"));
        assertFalse(span, span.contains("parentApplication"));
        assertFalse(span, span.contains("acceptorHost"));
    }

    @Test
    public void serverStartInATraceIsAnEvent() throws Exception {
        String printed = printed(() -> {
            Trace trace = traceContext.newTraceObject();
            // A second server on another free port, shut down at once; only its start is checked.
            GRpcExample.startServer().shutdownNow();
            trace.close();
            return null;
        });
        line(printed, "    event gRPC-Server {api=io.grpc.ServerBuilder.forPort(int), endPoint=GRPC, destinationId=GRPC}");
    }
}
