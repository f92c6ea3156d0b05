// Stand-in for the tracing agent's API.
package com.navercorp.pinpoint.bootstrap.context;

public class SpanRecorder extends Recorder {

    public void recordRpcName(String rpcName) {
        record("rpc", rpcName);
    }

    public void recordRemoteAddress(String remoteAddress) {
        record("remoteAddress", remoteAddress);
    }

    public void recordParentApplication(String parentApplicationName) {
        record("parentApplication", parentApplicationName);
    }

    public void recordAcceptorHost(String host) {
        record("acceptorHost", host);
    }
}
