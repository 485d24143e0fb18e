/*
 * Defines the gRPC binding for a service with a single bidirectional-streaming method, "Call",
 * that exchanges Fntypes Request and Reply messages. On the client side, a factory method wraps a
 * channel in a stub, and the async stub's call opens a stream. It returns an observer for sending
 * requests, while replies arrive on the observer the caller passed in. On the server side, a
 * subclass of the abstract base overrides call, and bindService sends each incoming stream through
 * a handler, chosen by a method id, to that override. The service descriptor is built lazily on
 * first use and then shared by every caller.
 */
package function;

import fntypes.Fntypes;

import io.grpc.MethodDescriptor;
import io.grpc.stub.ClientCalls;
import io.grpc.stub.ServerCalls;

public final class StringFunctionGrpc {
  private StringFunctionGrpc() {}

  /**
   * Joined with "Call" by generateFullMethodName, this gives the wire path
   * "function.StringFunction/Call" that client and server must agree on.
   */
  public static final String SERVICE_NAME = "function.StringFunction";

  // Static method descriptors that strictly reflect the proto.
  public static final io.grpc.MethodDescriptor<Fntypes.Request,
      fntypes.Fntypes.Reply> METHOD_CALL =
      io.grpc.MethodDescriptor.<fntypes.Fntypes.Request, fntypes.Fntypes.Reply>newBuilder()
          .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
          .setFullMethodName(MethodDescriptor.generateFullMethodName(
              SERVICE_NAME, "Call"))
          .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(fntypes.Fntypes.Request.getDefaultInstance()))
          .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(fntypes.Fntypes.Reply.getDefaultInstance()))
          .setSchemaDescriptor(new StringFunctionMethodDescriptorSupplier("Call"))
          .build();

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static StringFunctionStub newStub(io.grpc.Channel channel) {
    return new StringFunctionStub(channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static StringFunctionBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // This stub type defines no call method, so it offers only the options inherited from
    // AbstractStub and cannot open the bidirectional stream.
    return new StringFunctionBlockingStub(channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary and streaming output calls on the service
   */
  public static StringFunctionFutureStub newFutureStub(
      io.grpc.Channel channel) {
    return new StringFunctionFutureStub(channel);
  }

  public static abstract class StringFunctionImplBase implements io.grpc.BindableService {

    public io.grpc.stub.StreamObserver<fntypes.Fntypes.Request> call(
        io.grpc.stub.StreamObserver<fntypes.Fntypes.Reply> responseObserver) {
      // Unless a subclass overrides this, each stream is answered with an UNIMPLEMENTED status.
      return ServerCalls.asyncUnimplementedStreamingCall(METHOD_CALL, responseObserver);
    }

    /**
     * Declared final so subclasses cannot change the routing. It registers METHOD_CALL with a
     * bidirectional handler tagged METHODID_CALL, which sends every incoming stream to this
     * instance's call.
     */
    @Override public final io.grpc.ServerServiceDefinition bindService() {
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            METHOD_CALL,
            ServerCalls.asyncBidiStreamingCall(
              new MethodHandlers<
                fntypes.Fntypes.Request,
                fntypes.Fntypes.Reply>(
                  this, METHODID_CALL)))
          .build();
    }
  }

  public static final class StringFunctionStub extends io.grpc.stub.AbstractStub<StringFunctionStub> {
    private StringFunctionStub(io.grpc.Channel channel) {
      super(channel);
    }

    private StringFunctionStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls this when an option such as a deadline is applied, so the result is a new
     * stub of the same type on the same channel and the receiver keeps its old options.
     */
    @Override
    protected StringFunctionStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new StringFunctionStub(channel, callOptions);
    }

    public io.grpc.stub.StreamObserver<fntypes.Fntypes.Request> call(
        io.grpc.stub.StreamObserver<fntypes.Fntypes.Reply> responseObserver) {
      // Each invocation starts a fresh call with the stub's current options; requests written to
      // the returned observer go to the server, and replies, errors and completion go to
      // responseObserver.
      return ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(METHOD_CALL, getCallOptions()), responseObserver);
    }
  }

  public static final class StringFunctionBlockingStub extends io.grpc.stub.AbstractStub<StringFunctionBlockingStub> {
    private StringFunctionBlockingStub(io.grpc.Channel channel) {
      super(channel);
    }

    private StringFunctionBlockingStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected StringFunctionBlockingStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new StringFunctionBlockingStub(channel, callOptions);
    }
  }

  public static final class StringFunctionFutureStub extends io.grpc.stub.AbstractStub<StringFunctionFutureStub> {
    private StringFunctionFutureStub(io.grpc.Channel channel) {
      super(channel);
    }

    private StringFunctionFutureStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected StringFunctionFutureStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new StringFunctionFutureStub(channel, callOptions);
    }
  }

  /**
   * The only method id; MethodHandlers switches on it to pick the service method.
   */
  private static final int METHODID_CALL = 0;

  /**
   * One class implements all four call shapes so that a single handler type can serve any method,
   * but for this service only the bidirectional invoke has a case.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    private final StringFunctionImplBase serviceImpl;
    private final int methodId;

    MethodHandlers(StringFunctionImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // The service has no unary or one-sided streaming method, so any call reaching this switch
      // throws AssertionError.
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }

    @Override
    @SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_CALL:
          // The casts bridge the generic Req/Resp types to call's concrete Request/Reply types.
          // They hold because bindService pairs METHODID_CALL only with METHOD_CALL.
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.call(
              (io.grpc.stub.StreamObserver<fntypes.Fntypes.Reply>) responseObserver);
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Base for the schema suppliers attached to descriptors: it resolves the proto file through
   * Function.getDescriptor and finds the service in it by the name "StringFunction".
   */
  private static abstract class StringFunctionBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    StringFunctionBaseDescriptorSupplier() {}

    @Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return Function.getDescriptor();
    }

    @Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // findServiceByName returns null when the file has no service of that name.
      return getFileDescriptor().findServiceByName("StringFunction");
    }
  }

  private static final class StringFunctionFileDescriptorSupplier
      extends StringFunctionBaseDescriptorSupplier {
    StringFunctionFileDescriptorSupplier() {}
  }

  private static final class StringFunctionMethodDescriptorSupplier
      extends StringFunctionBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    private final String methodName;

    StringFunctionMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    @Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // For METHOD_CALL the name is "Call", so this resolves that method within the service found
      // above.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Volatile so that a thread which sees a non-null value also sees the descriptor fully built,
   * which the double-checked locking below depends on.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // Copying the field into a local reads the volatile field only once when the descriptor
    // already exists.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (StringFunctionGrpc.class) {
        // Read again under the lock because another thread may have built the descriptor while
        // this one waited; without this step two different descriptors could be published.
        result = serviceDescriptor;
        if (result == null) {
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new StringFunctionFileDescriptorSupplier())
              .addMethod(METHOD_CALL)
              .build();
        }
      }
    }
    return result;
  }
}
