/*
 * Tests the generated StringFunction bindings over an in-process transport. The helper starts a
 * uniquely named server for the given service, opens a channel to it, streams the bodies,
 * half-closes and waits for the Replies collector to finish, always shutting both down afterwards.
 * The tests check that the upper-casing service answers in order, that the bare base class rejects
 * the call as unimplemented, and that the generated descriptors match the schema they were built
 * from.
 */
package function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.Descriptors;
import example.UpperCase;
import fntypes.Fntypes;
import io.grpc.ManagedChannel;
import io.grpc.Server;
import io.grpc.Status;
import io.grpc.inprocess.InProcessChannelBuilder;
import io.grpc.inprocess.InProcessServerBuilder;
import io.grpc.protobuf.ProtoMethodDescriptorSupplier;
import io.grpc.protobuf.ProtoServiceDescriptorSupplier;
import io.grpc.stub.StreamObserver;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class StringFunctionGrpcTest {
  /** Collects what the server sends back, until completion or an error. */
  private static final class Replies implements StreamObserver<Fntypes.Reply> {
    final List<String> bodies = new ArrayList<>();
    /**
     * Released once, by either onCompleted or onError, so callers can wait for the end of the call
     * whatever its outcome.
     */
    final CountDownLatch done = new CountDownLatch(1);
    /**
     * Stays null when the call completes normally; tests compare it with null to tell success from
     * failure.
     */
    Throwable error;

    @Override public void onNext(Fntypes.Reply reply) { bodies.add(reply.getBody()); }
    @Override public void onError(Throwable t) { error = t; done.countDown(); }
    @Override public void onCompleted() { done.countDown(); }
  }

  private Replies call(StringFunctionGrpc.StringFunctionImplBase service, String... bodies)
      throws Exception {
    // A generated unique name keeps each test's server separate from others in the same process.
    String name = InProcessServerBuilder.generateName();
    // directExecutor runs callbacks on the calling thread, so with the in-process transport
    // replies may be collected while requests are still being sent.
    Server server =
        InProcessServerBuilder.forName(name).directExecutor().addService(service).build().start();
    ManagedChannel channel = InProcessChannelBuilder.forName(name).directExecutor().build();
    try {
      Replies replies = new Replies();
      StreamObserver<Fntypes.Request> requests = StringFunctionGrpc.newStub(channel).call(replies);
      for (String body : bodies) {
        requests.onNext(Fntypes.Request.newBuilder().setBody(body).build());
      }
      requests.onCompleted();
      // Fails the test rather than hanging if neither completion nor error arrives within five
      // seconds.
      assertTrue(replies.done.await(5, TimeUnit.SECONDS));
      return replies;
    } finally {
      // The finally block releases the channel and server even when the assertion above fails.
      channel.shutdownNow();
      server.shutdownNow();
    }
  }

  @Test public void servedFunctionAnswersEachRequestInOrder() throws Exception {
    Replies replies = call(new UpperCase(), "abc", "xy");
    assertEquals(null, replies.error);
    assertEquals(List.of("ABC", "XY"), replies.bodies);
  }

  @Test public void callNotOverriddenIsUnimplemented() throws Exception {
    // An anonymous subclass that overrides nothing falls back to the base class's default handling
    // of call, which the test expects to end the stream with UNIMPLEMENTED and no replies.
    Replies replies = call(new StringFunctionGrpc.StringFunctionImplBase() {}, "abc");
    assertEquals(Status.Code.UNIMPLEMENTED, Status.fromThrowable(replies.error).getCode());
    assertTrue(replies.bodies.isEmpty());
  }

  @Test public void descriptorsMatchTheProto() {
    io.grpc.ServiceDescriptor service = StringFunctionGrpc.getServiceDescriptor();
    assertEquals(StringFunctionGrpc.SERVICE_NAME, service.getName());
    // Copying the method collection into a list makes the comparison require exactly one method,
    // METHOD_CALL.
    assertEquals(List.of(StringFunctionGrpc.METHOD_CALL), List.copyOf(service.getMethods()));
    Descriptors.ServiceDescriptor proto =
        ((ProtoServiceDescriptorSupplier) service.getSchemaDescriptor()).getServiceDescriptor();
    assertEquals("function.proto", proto.getFile().getName());
    assertEquals(StringFunctionGrpc.SERVICE_NAME, proto.getFullName());

    Descriptors.MethodDescriptor method = ((ProtoMethodDescriptorSupplier)
        StringFunctionGrpc.METHOD_CALL.getSchemaDescriptor()).getMethodDescriptor();
    assertEquals("Call", method.getName());
    // Both flags true means Call is bidirectional streaming, matching how the tests feed several
    // requests through one call.
    assertTrue(method.isClientStreaming() && method.isServerStreaming());
    assertEquals("fntypes.Request", method.getInputType().getFullName());
    assertEquals("fntypes.Reply", method.getOutputType().getFullName());
  }
}
