/*
 * Runs a gRPC server on a free local port with two text methods, connects a plaintext channel to
 * it and makes blocking calls over that channel. main opens the trace before starting the server,
 * so the start and the first three calls fall inside it; the fourth call comes after the trace is
 * closed. GRpcTraceTest reuses startServer, channel, call and both descriptors.
 */
package com.alibaba.arms.apm.plugin.grpc;

import com.navercorp.pinpoint.bootstrap.Agent;
import com.navercorp.pinpoint.bootstrap.context.Trace;

import io.grpc.CallOptions;
import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.MethodDescriptor;
import io.grpc.Server;
import io.grpc.ServerBuilder;
import io.grpc.ServerServiceDefinition;
import io.grpc.stub.ClientCalls;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Plays the host application under the agent: calls a small gRPC service in a trace, then outside it.
 */
public class GRpcExample {

    /**
     * Serves both directions of both methods: a string goes on the wire as its UTF-8 bytes.
     */
    static final MethodDescriptor.Marshaller<String> STRING = new MethodDescriptor.Marshaller<String>() {
        @Override
        public InputStream stream(String value) {
            return new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public String parse(InputStream stream) {
            try {
                // parse may not throw checked exceptions, so a read failure is rethrown unchecked.
                return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    };

    static final MethodDescriptor<String, String> HELLO = method("demo.Greeter/Hello", MethodDescriptor.MethodType.UNARY);
    // Echoes each message it is sent; the calls below send one.
    static final MethodDescriptor<String, String> ECHO = method("demo.Greeter/Echo", MethodDescriptor.MethodType.BIDI_STREAMING);

    static MethodDescriptor<String, String> method(String fullMethodName, MethodDescriptor.MethodType type) {
        return MethodDescriptor.<String, String>newBuilder().setType(type).setFullMethodName(fullMethodName)
                .setRequestMarshaller(STRING).setResponseMarshaller(STRING).build();
    }

    static Server startServer() throws IOException {
        // The service name must match the part before the slash in each method's full name, or the
        // builder rejects the method. Echo returns the reply observer as the request observer, so
        // each incoming message is sent straight back and the client's half-close completes the
        // reply.
        ServerServiceDefinition service = ServerServiceDefinition.builder("demo.Greeter")
                .addMethod(HELLO, ServerCalls.asyncUnaryCall((String name, StreamObserver<String> reply) -> {
                    reply.onNext("Hello " + name);
                    reply.onCompleted();
                }))
                .addMethod(ECHO, ServerCalls.asyncBidiStreamingCall((StreamObserver<String> reply) -> reply))
                .build();
        // Port 0 lets the system choose a free port; callers read it with getPort.
        return ServerBuilder.forPort(0).addService(service).build().start();
    }

    static ManagedChannel channel(Server server) {
        return ManagedChannelBuilder.forAddress("localhost", server.getPort()).usePlaintext().build();
    }

    /**
     * Sends one message, half-closes and waits for one reply, which also fits Echo.
     */
    static String call(ManagedChannel channel, MethodDescriptor<String, String> method, String request) {
        return ClientCalls.blockingUnaryCall(channel, method, CallOptions.DEFAULT, request);
    }

    public static void main(String[] args) throws Exception {
        Trace trace = Agent.getTraceContext().newTraceObject();
        Server server = startServer();
        ManagedChannel channel = channel(server);
        try {
            System.out.println("reply: " + call(channel, HELLO, "first"));
            System.out.println("reply: " + call(channel, HELLO, "second"));
            System.out.println("reply: " + call(channel, ECHO, "echo"));
            trace.close();
            System.out.println("reply outside any trace: " + call(channel, HELLO, "untraced"));
        } finally {
            channel.shutdownNow();
            server.shutdownNow();
        }
    }
}
