/*
 * Implements a bidirectional streaming string function that answers each request with its body
 * upper-cased, plus a main that starts it on a loopback port, streams the command-line arguments
 * to it and prints each reply. main starts the server first and opens a channel to the port it was
 * given. It then sends every request, half-closes, and blocks on a latch until the call completes
 * or fails, before shutting both sides down.
 */
package example;

import fntypes.Fntypes;
import function.StringFunctionGrpc;
import io.grpc.Grpc;
import io.grpc.InsecureChannelCredentials;
import io.grpc.InsecureServerCredentials;
import io.grpc.ManagedChannel;
import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Serves a string function that upper-cases each body, and calls it with the arguments. */
public final class UpperCase extends StringFunctionGrpc.StringFunctionImplBase {
  @Override
  public StreamObserver<Fntypes.Request> call(StreamObserver<Fntypes.Reply> responseObserver) {
    // One reply is sent per request as each arrives, so replies keep request order; Locale.ROOT
    // keeps results independent of the default locale, e.g. "abc" becomes "ABC".
    return new StreamObserver<Fntypes.Request>() {
      @Override public void onNext(Fntypes.Request request) {
        responseObserver.onNext(
            Fntypes.Reply.newBuilder().setBody(request.getBody().toUpperCase(Locale.ROOT)).build());
      }
      @Override public void onError(Throwable t) {}
      // Completing the reply stream only after the client half-closes ends the call for both
      // sides.
      @Override public void onCompleted() { responseObserver.onCompleted(); }
    };
  }

  public static void main(String[] args) throws Exception {
    InetAddress loopback = InetAddress.getLoopbackAddress();
    // Port 0 lets the system pick a free port, which server.getPort() reads back below.
    Server server = NettyServerBuilder
        .forAddress(new InetSocketAddress(loopback, 0), InsecureServerCredentials.create())
        .addService(new UpperCase()).build().start();
    ManagedChannel channel = Grpc.newChannelBuilderForAddress(
        loopback.getHostAddress(), server.getPort(), InsecureChannelCredentials.create()).build();
    // Counted down once, on either completion or error, so main is released whichever way the call
    // ends.
    CountDownLatch done = new CountDownLatch(1);
    StreamObserver<Fntypes.Request> requests =
        StringFunctionGrpc.newStub(channel).call(new StreamObserver<Fntypes.Reply>() {
          @Override public void onNext(Fntypes.Reply reply) { System.out.println(reply.getBody()); }
          @Override public void onError(Throwable t) { t.printStackTrace(); done.countDown(); }
          @Override public void onCompleted() { done.countDown(); }
        });
    for (String arg : args) {
      requests.onNext(Fntypes.Request.newBuilder().setBody(arg).build());
    }
    // Half-closing the request stream is what triggers the server's onCompleted; without it the
    // latch would never be released.
    requests.onCompleted();
    done.await();
    // The channel is shut down before the server, and each waits at most five seconds.
    channel.shutdown().awaitTermination(5, TimeUnit.SECONDS);
    server.shutdown().awaitTermination(5, TimeUnit.SECONDS);
  }
}
