/*
 * Defines the client and server bindings for the gRPC service ADBCC.AdccService, which has
 * fourteen unary methods, each sending one protobuf message and getting back one reply; every
 * reply is Empty except the one from isArchived. Each method has a MethodDescriptor that is built
 * lazily, cached in a volatile static field, and fixes its full name and its request and response
 * marshallers. The three stub classes turn a local call into a channel call through those
 * descriptors. On the server, bindService pairs each descriptor with a MethodHandlers instance
 * whose integer id routes the decoded request to the matching overridable method of
 * AdccServiceImplBase. getServiceDescriptor gathers all fourteen descriptors into one
 * ServiceDescriptor, and the descriptor suppliers link them to the protobuf schema so reflection
 * tools can find them.
 */
package ADBCC;

import static io.grpc.MethodDescriptor.generateFullMethodName;
import static io.grpc.stub.ClientCalls.asyncUnaryCall;
import static io.grpc.stub.ClientCalls.blockingUnaryCall;
import static io.grpc.stub.ClientCalls.futureUnaryCall;
import static io.grpc.stub.ServerCalls.asyncUnaryCall;
import static io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall;

/**
 * Holds only static descriptors, stub factories and nested types and keeps no per-instance state.
 * Every mutable static field here is volatile and is written only while holding the monitor of
 * AdccServiceGrpc.class, so the class lock is the single point of coordination between threads.
 */
public final class AdccServiceGrpc {

  /**
   * The private constructor keeps the class from being instantiated, since every member is static
   * or nested.
   */
  private AdccServiceGrpc() {}

  /**
   * Qualified service name used by the RpcMethod annotations and by getServiceDescriptor. The
   * descriptor builders pass the same text as a separate literal to generateFullMethodName, so
   * renaming the service means changing both places; otherwise the ServiceDescriptor built at the
   * end of the class refuses methods whose service part no longer matches.
   */
  public static final String SERVICE_NAME = "ADBCC.AdccService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<ADBCC.agent.SpillSnapshot,
      com.google.protobuf.Empty> getProcessSpillsMethod;

  /**
   * Returns the descriptor for processSpills, building it on first use with double-checked
   * locking; later calls return the same instance. The annotation records the same full name,
   * types and UNARY kind for tools that read annotations instead of calling this getter.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "processSpills",
      requestType = ADBCC.agent.SpillSnapshot.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ADBCC.agent.SpillSnapshot,
      com.google.protobuf.Empty> getProcessSpillsMethod() {
    // Reads the volatile field into a local so the fast path needs one volatile read and returns
    // exactly the value it tested, rather than reading the field a second time.
    io.grpc.MethodDescriptor<ADBCC.agent.SpillSnapshot, com.google.protobuf.Empty> getProcessSpillsMethod;
    // First check without the lock: once the descriptor exists, callers never contend for the
    // class monitor.
    if ((getProcessSpillsMethod = AdccServiceGrpc.getProcessSpillsMethod) == null) {
      // The lock is the class object itself, the same monitor every other getter and
      // getServiceDescriptor use, so only one descriptor is built at a time across the whole
      // class.
      synchronized (AdccServiceGrpc.class) {
        // Re-checks under the lock, because another thread may have built and published the
        // descriptor between the unlocked check and entering the monitor; without this second
        // check two distinct descriptors could be created and handed out.
        if ((getProcessSpillsMethod = AdccServiceGrpc.getProcessSpillsMethod) == null) {
          // Assigns the field and the local in one expression. The full name becomes
          // "ADBCC.AdccService/processSpills", the marshallers decode wire bytes using the
          // SpillSnapshot and Empty default instances as prototypes, and the schema supplier lets
          // reflection find the method by its short name. Because the field is volatile, a thread
          // that sees it non-null also sees the fully built descriptor.
          AdccServiceGrpc.getProcessSpillsMethod = getProcessSpillsMethod = 
              io.grpc.MethodDescriptor.<ADBCC.agent.SpillSnapshot, com.google.protobuf.Empty>newBuilder()
                  .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                  .setFullMethodName(generateFullMethodName(
                      "ADBCC.AdccService", "processSpills"))
                  .setSampledToLocalTracing(true)
                  .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      ADBCC.agent.SpillSnapshot.getDefaultInstance()))
                  .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      com.google.protobuf.Empty.getDefaultInstance()))
                  .setSchemaDescriptor(new AdccServiceMethodDescriptorSupplier("processSpills"))
                  .build();
          }
        }
     }
     // The local is non-null on every path here: it was either read from the field or just built
     // and stored.
     return getProcessSpillsMethod;
  }

  /**
   * Cache for the createProcessMetric descriptor; it stays null until getCreateProcessMetricMethod
   * first runs and is never replaced afterwards.
   */
  private static volatile io.grpc.MethodDescriptor<ADBCC.agent.ProcessMetricSnapshot,
      com.google.protobuf.Empty> getCreateProcessMetricMethod;

  /**
   * Same lazy, double-checked build as processSpills, here with ProcessMetricSnapshot as request
   * and Empty as reply. The short name "createProcessMetric" appears in the annotation, in
   * generateFullMethodName and in the schema supplier; all three must stay identical, or the
   * registered path and the reflection lookup will disagree.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "createProcessMetric",
      requestType = ADBCC.agent.ProcessMetricSnapshot.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ADBCC.agent.ProcessMetricSnapshot,
      com.google.protobuf.Empty> getCreateProcessMetricMethod() {
    io.grpc.MethodDescriptor<ADBCC.agent.ProcessMetricSnapshot, com.google.protobuf.Empty> getCreateProcessMetricMethod;
    if ((getCreateProcessMetricMethod = AdccServiceGrpc.getCreateProcessMetricMethod) == null) {
      synchronized (AdccServiceGrpc.class) {
        if ((getCreateProcessMetricMethod = AdccServiceGrpc.getCreateProcessMetricMethod) == null) {
          // Like processSpills, the request type comes from the ADBCC.agent package, while most
          // other methods take types nested in AdccServiceModel.
          AdccServiceGrpc.getCreateProcessMetricMethod = getCreateProcessMetricMethod = 
              io.grpc.MethodDescriptor.<ADBCC.agent.ProcessMetricSnapshot, com.google.protobuf.Empty>newBuilder()
                  .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                  .setFullMethodName(generateFullMethodName(
                      "ADBCC.AdccService", "createProcessMetric"))
                  .setSampledToLocalTracing(true)
                  .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      ADBCC.agent.ProcessMetricSnapshot.getDefaultInstance()))
                  .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      com.google.protobuf.Empty.getDefaultInstance()))
                  .setSchemaDescriptor(new AdccServiceMethodDescriptorSupplier("createProcessMetric"))
                  .build();
          }
        }
     }
     return getCreateProcessMetricMethod;
  }

  /**
   * Cache for the healthCheck descriptor, null until first requested.
   */
  private static volatile io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      com.google.protobuf.Empty> getHealthCheckMethod;

  /**
   * Both request and response are Empty, so the call carries no data either way; only whether it
   * completes with an OK status tells the caller anything.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "healthCheck",
      requestType = com.google.protobuf.Empty.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      com.google.protobuf.Empty> getHealthCheckMethod() {
    io.grpc.MethodDescriptor<com.google.protobuf.Empty, com.google.protobuf.Empty> getHealthCheckMethod;
    if ((getHealthCheckMethod = AdccServiceGrpc.getHealthCheckMethod) == null) {
      synchronized (AdccServiceGrpc.class) {
        if ((getHealthCheckMethod = AdccServiceGrpc.getHealthCheckMethod) == null) {
          // Empty's default instance serves as the prototype for both marshallers, so both
          // directions encode and decode an empty message.
          AdccServiceGrpc.getHealthCheckMethod = getHealthCheckMethod = 
              io.grpc.MethodDescriptor.<com.google.protobuf.Empty, com.google.protobuf.Empty>newBuilder()
                  .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                  .setFullMethodName(generateFullMethodName(
                      "ADBCC.AdccService", "healthCheck"))
                  .setSampledToLocalTracing(true)
                  .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      com.google.protobuf.Empty.getDefaultInstance()))
                  .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      com.google.protobuf.Empty.getDefaultInstance()))
                  .setSchemaDescriptor(new AdccServiceMethodDescriptorSupplier("healthCheck"))
                  .build();
          }
        }
     }
     return getHealthCheckMethod;
  }

  /**
   * Cache for the isArchived descriptor, the only one whose response type is not Empty.
   */
  private static volatile io.grpc.MethodDescriptor<ADBCC.adccService.AdccServiceModel.ClusterArchivedRequest,
      ADBCC.adccService.AdccServiceModel.ClusterArchivedResponse> getIsArchivedMethod;

  /**
   * isArchived sends a ClusterArchivedRequest and receives a ClusterArchivedResponse. The response
   * marshaller decodes into that type, so changing the reply type means changing this descriptor,
   * the three stub methods, the AdccServiceImplBase method and the cast in MethodHandlers.invoke
   * together.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "isArchived",
      requestType = ADBCC.adccService.AdccServiceModel.ClusterArchivedRequest.class,
      responseType = ADBCC.adccService.AdccServiceModel.ClusterArchivedResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ADBCC.adccService.AdccServiceModel.ClusterArchivedRequest,
      ADBCC.adccService.AdccServiceModel.ClusterArchivedResponse> getIsArchivedMethod() {
    io.grpc.MethodDescriptor<ADBCC.adccService.AdccServiceModel.ClusterArchivedRequest, ADBCC.adccService.AdccServiceModel.ClusterArchivedResponse> getIsArchivedMethod;
    if ((getIsArchivedMethod = AdccServiceGrpc.getIsArchivedMethod) == null) {
      synchronized (AdccServiceGrpc.class) {
        if ((getIsArchivedMethod = AdccServiceGrpc.getIsArchivedMethod) == null) {
          // This is the one builder whose response marshaller is not built from Empty, so the
          // reply is decoded as a ClusterArchivedResponse.
          AdccServiceGrpc.getIsArchivedMethod = getIsArchivedMethod = 
              io.grpc.MethodDescriptor.<ADBCC.adccService.AdccServiceModel.ClusterArchivedRequest, ADBCC.adccService.AdccServiceModel.ClusterArchivedResponse>newBuilder()
                  .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                  .setFullMethodName(generateFullMethodName(
                      "ADBCC.AdccService", "isArchived"))
                  .setSampledToLocalTracing(true)
                  .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      ADBCC.adccService.AdccServiceModel.ClusterArchivedRequest.getDefaultInstance()))
                  .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      ADBCC.adccService.AdccServiceModel.ClusterArchivedResponse.getDefaultInstance()))
                  .setSchemaDescriptor(new AdccServiceMethodDescriptorSupplier("isArchived"))
                  .build();
          }
        }
     }
     return getIsArchivedMethod;
  }

  /**
   * Cache for the createQueries descriptor, null until first requested.
   */
  private static volatile io.grpc.MethodDescriptor<ADBCC.adccService.AdccServiceModel.Queries,
      com.google.protobuf.Empty> getCreateQueriesMethod;

  /**
   * createQueries sends a Queries message and receives Empty; the descriptor is built lazily under
   * the class lock like all the others.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "createQueries",
      requestType = ADBCC.adccService.AdccServiceModel.Queries.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ADBCC.adccService.AdccServiceModel.Queries,
      com.google.protobuf.Empty> getCreateQueriesMethod() {
    io.grpc.MethodDescriptor<ADBCC.adccService.AdccServiceModel.Queries, com.google.protobuf.Empty> getCreateQueriesMethod;
    if ((getCreateQueriesMethod = AdccServiceGrpc.getCreateQueriesMethod) == null) {
      synchronized (AdccServiceGrpc.class) {
        if ((getCreateQueriesMethod = AdccServiceGrpc.getCreateQueriesMethod) == null) {
          AdccServiceGrpc.getCreateQueriesMethod = getCreateQueriesMethod = 
              io.grpc.MethodDescriptor.<ADBCC.adccService.AdccServiceModel.Queries, com.google.protobuf.Empty>newBuilder()
                  .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                  .setFullMethodName(generateFullMethodName(
                      "ADBCC.AdccService", "createQueries"))
                  .setSampledToLocalTracing(true)
                  .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      ADBCC.adccService.AdccServiceModel.Queries.getDefaultInstance()))
                  .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      com.google.protobuf.Empty.getDefaultInstance()))
                  .setSchemaDescriptor(new AdccServiceMethodDescriptorSupplier("createQueries"))
                  .build();
          }
        }
     }
     return getCreateQueriesMethod;
  }

  /**
   * Cache for the updateQueries descriptor, null until first requested.
   */
  private static volatile io.grpc.MethodDescriptor<ADBCC.adccService.AdccServiceModel.QueryStatuses,
      com.google.protobuf.Empty> getUpdateQueriesMethod;

  /**
   * updateQueries sends QueryStatuses rather than Queries; the request type is bound to this name
   * only here, so a caller passing the wrong message type is rejected at compile time by the stub
   * signatures.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "updateQueries",
      requestType = ADBCC.adccService.AdccServiceModel.QueryStatuses.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ADBCC.adccService.AdccServiceModel.QueryStatuses,
      com.google.protobuf.Empty> getUpdateQueriesMethod() {
    io.grpc.MethodDescriptor<ADBCC.adccService.AdccServiceModel.QueryStatuses, com.google.protobuf.Empty> getUpdateQueriesMethod;
    if ((getUpdateQueriesMethod = AdccServiceGrpc.getUpdateQueriesMethod) == null) {
      synchronized (AdccServiceGrpc.class) {
        if ((getUpdateQueriesMethod = AdccServiceGrpc.getUpdateQueriesMethod) == null) {
          AdccServiceGrpc.getUpdateQueriesMethod = getUpdateQueriesMethod = 
              io.grpc.MethodDescriptor.<ADBCC.adccService.AdccServiceModel.QueryStatuses, com.google.protobuf.Empty>newBuilder()
                  .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                  .setFullMethodName(generateFullMethodName(
                      "ADBCC.AdccService", "updateQueries"))
                  .setSampledToLocalTracing(true)
                  .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      ADBCC.adccService.AdccServiceModel.QueryStatuses.getDefaultInstance()))
                  .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      com.google.protobuf.Empty.getDefaultInstance()))
                  .setSchemaDescriptor(new AdccServiceMethodDescriptorSupplier("updateQueries"))
                  .build();
          }
        }
     }
     return getUpdateQueriesMethod;
  }

  /**
   * Cache for the createNodeMetrics descriptor, null until first requested.
   */
  private static volatile io.grpc.MethodDescriptor<ADBCC.adccService.AdccServiceModel.NodeMetrics,
      com.google.protobuf.Empty> getCreateNodeMetricsMethod;

  /**
   * createNodeMetrics sends a NodeMetrics message and receives Empty.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "createNodeMetrics",
      requestType = ADBCC.adccService.AdccServiceModel.NodeMetrics.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ADBCC.adccService.AdccServiceModel.NodeMetrics,
      com.google.protobuf.Empty> getCreateNodeMetricsMethod() {
    io.grpc.MethodDescriptor<ADBCC.adccService.AdccServiceModel.NodeMetrics, com.google.protobuf.Empty> getCreateNodeMetricsMethod;
    if ((getCreateNodeMetricsMethod = AdccServiceGrpc.getCreateNodeMetricsMethod) == null) {
      synchronized (AdccServiceGrpc.class) {
        if ((getCreateNodeMetricsMethod = AdccServiceGrpc.getCreateNodeMetricsMethod) == null) {
          AdccServiceGrpc.getCreateNodeMetricsMethod = getCreateNodeMetricsMethod = 
              io.grpc.MethodDescriptor.<ADBCC.adccService.AdccServiceModel.NodeMetrics, com.google.protobuf.Empty>newBuilder()
                  .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                  .setFullMethodName(generateFullMethodName(
                      "ADBCC.AdccService", "createNodeMetrics"))
                  .setSampledToLocalTracing(true)
                  .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      ADBCC.adccService.AdccServiceModel.NodeMetrics.getDefaultInstance()))
                  .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      com.google.protobuf.Empty.getDefaultInstance()))
                  .setSchemaDescriptor(new AdccServiceMethodDescriptorSupplier("createNodeMetrics"))
                  .build();
          }
        }
     }
     return getCreateNodeMetricsMethod;
  }

  /**
   * Cache for the createPlans descriptor, null until first requested.
   */
  private static volatile io.grpc.MethodDescriptor<ADBCC.adccService.AdccServiceModel.Plans,
      com.google.protobuf.Empty> getCreatePlansMethod;

  /**
   * createPlans sends a Plans message and receives Empty.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "createPlans",
      requestType = ADBCC.adccService.AdccServiceModel.Plans.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ADBCC.adccService.AdccServiceModel.Plans,
      com.google.protobuf.Empty> getCreatePlansMethod() {
    io.grpc.MethodDescriptor<ADBCC.adccService.AdccServiceModel.Plans, com.google.protobuf.Empty> getCreatePlansMethod;
    if ((getCreatePlansMethod = AdccServiceGrpc.getCreatePlansMethod) == null) {
      synchronized (AdccServiceGrpc.class) {
        if ((getCreatePlansMethod = AdccServiceGrpc.getCreatePlansMethod) == null) {
          AdccServiceGrpc.getCreatePlansMethod = getCreatePlansMethod = 
              io.grpc.MethodDescriptor.<ADBCC.adccService.AdccServiceModel.Plans, com.google.protobuf.Empty>newBuilder()
                  .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                  .setFullMethodName(generateFullMethodName(
                      "ADBCC.AdccService", "createPlans"))
                  .setSampledToLocalTracing(true)
                  .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      ADBCC.adccService.AdccServiceModel.Plans.getDefaultInstance()))
                  .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      com.google.protobuf.Empty.getDefaultInstance()))
                  .setSchemaDescriptor(new AdccServiceMethodDescriptorSupplier("createPlans"))
                  .build();
          }
        }
     }
     return getCreatePlansMethod;
  }

  /**
   * Cache for the updatePlans descriptor, null until first requested.
   */
  private static volatile io.grpc.MethodDescriptor<ADBCC.adccService.AdccServiceModel.NodeStatuses,
      com.google.protobuf.Empty> getUpdatePlansMethod;

  /**
   * updatePlans takes a NodeStatuses message, not a Plans message; the pairing of this name with
   * NodeStatuses exists only in this descriptor and the methods that use it.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "updatePlans",
      requestType = ADBCC.adccService.AdccServiceModel.NodeStatuses.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ADBCC.adccService.AdccServiceModel.NodeStatuses,
      com.google.protobuf.Empty> getUpdatePlansMethod() {
    io.grpc.MethodDescriptor<ADBCC.adccService.AdccServiceModel.NodeStatuses, com.google.protobuf.Empty> getUpdatePlansMethod;
    if ((getUpdatePlansMethod = AdccServiceGrpc.getUpdatePlansMethod) == null) {
      synchronized (AdccServiceGrpc.class) {
        if ((getUpdatePlansMethod = AdccServiceGrpc.getUpdatePlansMethod) == null) {
          AdccServiceGrpc.getUpdatePlansMethod = getUpdatePlansMethod = 
              io.grpc.MethodDescriptor.<ADBCC.adccService.AdccServiceModel.NodeStatuses, com.google.protobuf.Empty>newBuilder()
                  .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                  .setFullMethodName(generateFullMethodName(
                      "ADBCC.AdccService", "updatePlans"))
                  .setSampledToLocalTracing(true)
                  .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      ADBCC.adccService.AdccServiceModel.NodeStatuses.getDefaultInstance()))
                  .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      com.google.protobuf.Empty.getDefaultInstance()))
                  .setSchemaDescriptor(new AdccServiceMethodDescriptorSupplier("updatePlans"))
                  .build();
          }
        }
     }
     return getUpdatePlansMethod;
  }

  /**
   * Cache for the updateResourceGroups descriptor, null until first requested.
   */
  private static volatile io.grpc.MethodDescriptor<ADBCC.adccService.AdccServiceModel.TransactionResourceGroups,
      com.google.protobuf.Empty> getUpdateResourceGroupsMethod;

  /**
   * updateResourceGroups sends a TransactionResourceGroups message and receives Empty.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "updateResourceGroups",
      requestType = ADBCC.adccService.AdccServiceModel.TransactionResourceGroups.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ADBCC.adccService.AdccServiceModel.TransactionResourceGroups,
      com.google.protobuf.Empty> getUpdateResourceGroupsMethod() {
    io.grpc.MethodDescriptor<ADBCC.adccService.AdccServiceModel.TransactionResourceGroups, com.google.protobuf.Empty> getUpdateResourceGroupsMethod;
    if ((getUpdateResourceGroupsMethod = AdccServiceGrpc.getUpdateResourceGroupsMethod) == null) {
      synchronized (AdccServiceGrpc.class) {
        if ((getUpdateResourceGroupsMethod = AdccServiceGrpc.getUpdateResourceGroupsMethod) == null) {
          AdccServiceGrpc.getUpdateResourceGroupsMethod = getUpdateResourceGroupsMethod = 
              io.grpc.MethodDescriptor.<ADBCC.adccService.AdccServiceModel.TransactionResourceGroups, com.google.protobuf.Empty>newBuilder()
                  .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                  .setFullMethodName(generateFullMethodName(
                      "ADBCC.AdccService", "updateResourceGroups"))
                  .setSampledToLocalTracing(true)
                  .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      ADBCC.adccService.AdccServiceModel.TransactionResourceGroups.getDefaultInstance()))
                  .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      com.google.protobuf.Empty.getDefaultInstance()))
                  .setSchemaDescriptor(new AdccServiceMethodDescriptorSupplier("updateResourceGroups"))
                  .build();
          }
        }
     }
     return getUpdateResourceGroupsMethod;
  }

  /**
   * Cache for the createOrUpdateTxns descriptor, null until first requested.
   */
  private static volatile io.grpc.MethodDescriptor<ADBCC.adccService.AdccServiceModel.TransactionStatuses,
      com.google.protobuf.Empty> getCreateOrUpdateTxnsMethod;

  /**
   * createOrUpdateTxns sends a TransactionStatuses message and receives Empty; one path serves
   * both creating and updating, so any distinction between the two lies in the message content,
   * not in the call.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "createOrUpdateTxns",
      requestType = ADBCC.adccService.AdccServiceModel.TransactionStatuses.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ADBCC.adccService.AdccServiceModel.TransactionStatuses,
      com.google.protobuf.Empty> getCreateOrUpdateTxnsMethod() {
    io.grpc.MethodDescriptor<ADBCC.adccService.AdccServiceModel.TransactionStatuses, com.google.protobuf.Empty> getCreateOrUpdateTxnsMethod;
    if ((getCreateOrUpdateTxnsMethod = AdccServiceGrpc.getCreateOrUpdateTxnsMethod) == null) {
      synchronized (AdccServiceGrpc.class) {
        if ((getCreateOrUpdateTxnsMethod = AdccServiceGrpc.getCreateOrUpdateTxnsMethod) == null) {
          AdccServiceGrpc.getCreateOrUpdateTxnsMethod = getCreateOrUpdateTxnsMethod = 
              io.grpc.MethodDescriptor.<ADBCC.adccService.AdccServiceModel.TransactionStatuses, com.google.protobuf.Empty>newBuilder()
                  .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                  .setFullMethodName(generateFullMethodName(
                      "ADBCC.AdccService", "createOrUpdateTxns"))
                  .setSampledToLocalTracing(true)
                  .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      ADBCC.adccService.AdccServiceModel.TransactionStatuses.getDefaultInstance()))
                  .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      com.google.protobuf.Empty.getDefaultInstance()))
                  .setSchemaDescriptor(new AdccServiceMethodDescriptorSupplier("createOrUpdateTxns"))
                  .build();
          }
        }
     }
     return getCreateOrUpdateTxnsMethod;
  }

  /**
   * Cache for the addMetricCounters descriptor, null until first requested.
   */
  private static volatile io.grpc.MethodDescriptor<ADBCC.adccService.AdccServiceModel.MetricCounters,
      com.google.protobuf.Empty> getAddMetricCountersMethod;

  /**
   * addMetricCounters sends a MetricCounters message and receives Empty.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "addMetricCounters",
      requestType = ADBCC.adccService.AdccServiceModel.MetricCounters.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ADBCC.adccService.AdccServiceModel.MetricCounters,
      com.google.protobuf.Empty> getAddMetricCountersMethod() {
    io.grpc.MethodDescriptor<ADBCC.adccService.AdccServiceModel.MetricCounters, com.google.protobuf.Empty> getAddMetricCountersMethod;
    if ((getAddMetricCountersMethod = AdccServiceGrpc.getAddMetricCountersMethod) == null) {
      synchronized (AdccServiceGrpc.class) {
        if ((getAddMetricCountersMethod = AdccServiceGrpc.getAddMetricCountersMethod) == null) {
          AdccServiceGrpc.getAddMetricCountersMethod = getAddMetricCountersMethod = 
              io.grpc.MethodDescriptor.<ADBCC.adccService.AdccServiceModel.MetricCounters, com.google.protobuf.Empty>newBuilder()
                  .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                  .setFullMethodName(generateFullMethodName(
                      "ADBCC.AdccService", "addMetricCounters"))
                  .setSampledToLocalTracing(true)
                  .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      ADBCC.adccService.AdccServiceModel.MetricCounters.getDefaultInstance()))
                  .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      com.google.protobuf.Empty.getDefaultInstance()))
                  .setSchemaDescriptor(new AdccServiceMethodDescriptorSupplier("addMetricCounters"))
                  .build();
          }
        }
     }
     return getAddMetricCountersMethod;
  }

  /**
   * Cache for the saveShortQueryGroup descriptor, null until first requested.
   */
  private static volatile io.grpc.MethodDescriptor<ADBCC.adccService.AdccServiceModel.ShortQueryGroup,
      com.google.protobuf.Empty> getSaveShortQueryGroupMethod;

  /**
   * saveShortQueryGroup sends a ShortQueryGroup message and receives Empty.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "saveShortQueryGroup",
      requestType = ADBCC.adccService.AdccServiceModel.ShortQueryGroup.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ADBCC.adccService.AdccServiceModel.ShortQueryGroup,
      com.google.protobuf.Empty> getSaveShortQueryGroupMethod() {
    io.grpc.MethodDescriptor<ADBCC.adccService.AdccServiceModel.ShortQueryGroup, com.google.protobuf.Empty> getSaveShortQueryGroupMethod;
    if ((getSaveShortQueryGroupMethod = AdccServiceGrpc.getSaveShortQueryGroupMethod) == null) {
      synchronized (AdccServiceGrpc.class) {
        if ((getSaveShortQueryGroupMethod = AdccServiceGrpc.getSaveShortQueryGroupMethod) == null) {
          AdccServiceGrpc.getSaveShortQueryGroupMethod = getSaveShortQueryGroupMethod = 
              io.grpc.MethodDescriptor.<ADBCC.adccService.AdccServiceModel.ShortQueryGroup, com.google.protobuf.Empty>newBuilder()
                  .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                  .setFullMethodName(generateFullMethodName(
                      "ADBCC.AdccService", "saveShortQueryGroup"))
                  .setSampledToLocalTracing(true)
                  .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      ADBCC.adccService.AdccServiceModel.ShortQueryGroup.getDefaultInstance()))
                  .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      com.google.protobuf.Empty.getDefaultInstance()))
                  .setSchemaDescriptor(new AdccServiceMethodDescriptorSupplier("saveShortQueryGroup"))
                  .build();
          }
        }
     }
     return getSaveShortQueryGroupMethod;
  }

  /**
   * Cache for the processWaits descriptor, null until first requested.
   */
  private static volatile io.grpc.MethodDescriptor<ADBCC.adccService.AdccServiceModel.WaitStatusSnapshot,
      com.google.protobuf.Empty> getProcessWaitsMethod;

  /**
   * processWaits sends a WaitStatusSnapshot from AdccServiceModel and receives Empty; it is the
   * last of the fourteen descriptors and is also the last one added in bindService and
   * getServiceDescriptor.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "processWaits",
      requestType = ADBCC.adccService.AdccServiceModel.WaitStatusSnapshot.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ADBCC.adccService.AdccServiceModel.WaitStatusSnapshot,
      com.google.protobuf.Empty> getProcessWaitsMethod() {
    io.grpc.MethodDescriptor<ADBCC.adccService.AdccServiceModel.WaitStatusSnapshot, com.google.protobuf.Empty> getProcessWaitsMethod;
    if ((getProcessWaitsMethod = AdccServiceGrpc.getProcessWaitsMethod) == null) {
      synchronized (AdccServiceGrpc.class) {
        if ((getProcessWaitsMethod = AdccServiceGrpc.getProcessWaitsMethod) == null) {
          AdccServiceGrpc.getProcessWaitsMethod = getProcessWaitsMethod = 
              io.grpc.MethodDescriptor.<ADBCC.adccService.AdccServiceModel.WaitStatusSnapshot, com.google.protobuf.Empty>newBuilder()
                  .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                  .setFullMethodName(generateFullMethodName(
                      "ADBCC.AdccService", "processWaits"))
                  .setSampledToLocalTracing(true)
                  .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      ADBCC.adccService.AdccServiceModel.WaitStatusSnapshot.getDefaultInstance()))
                  .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      com.google.protobuf.Empty.getDefaultInstance()))
                  .setSchemaDescriptor(new AdccServiceMethodDescriptorSupplier("processWaits"))
                  .build();
          }
        }
     }
     return getProcessWaitsMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static AdccServiceStub newStub(io.grpc.Channel channel) {
    // The stub constructors are private, so AbstractStub cannot create instances on its own; this
    // anonymous factory is how AbstractStub.newStub makes the first stub. Copies made later by the
    // with... methods go through the build override in the stub class instead.
    io.grpc.stub.AbstractStub.StubFactory<AdccServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<AdccServiceStub>() {
        @java.lang.Override
        public AdccServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new AdccServiceStub(channel, callOptions);
        }
      };
    // Creates the stub on the given channel with default call options; deadlines, executors and
    // similar settings are added afterwards through the stub's with... methods, each of which
    // returns a new stub.
    return AdccServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static AdccServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Same factory pattern as newStub, producing the blocking variant whose calls hold the calling
    // thread until the reply or an error arrives.
    io.grpc.stub.AbstractStub.StubFactory<AdccServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<AdccServiceBlockingStub>() {
        @java.lang.Override
        public AdccServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new AdccServiceBlockingStub(channel, callOptions);
        }
      };
    // The returned blocking stub starts with default call options, so it has no deadline unless
    // one is added with withDeadline or withDeadlineAfter.
    return AdccServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static AdccServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Same factory pattern, producing the variant whose calls return a ListenableFuture right
    // away.
    io.grpc.stub.AbstractStub.StubFactory<AdccServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<AdccServiceFutureStub>() {
        @java.lang.Override
        public AdccServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new AdccServiceFutureStub(channel, callOptions);
        }
      };
    // The returned future stub starts with default call options; the channel is shared and is not
    // closed by the stub.
    return AdccServiceFutureStub.newStub(factory, channel);
  }

  /**
   * Server-side base: subclass it and override the methods the server handles. Any method left
   * alone replies with status UNIMPLEMENTED, so a partial implementation still registers all
   * fourteen paths. An instance is given to a server builder, which calls bindService to get the
   * routing table.
   */
  public static abstract class AdccServiceImplBase implements io.grpc.BindableService {

    public void processSpills(ADBCC.agent.SpillSnapshot request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Default body: ignores the request and completes the call with UNIMPLEMENTED through the
      // observer. An override must end each call itself, either with one onNext followed by
      // onCompleted, or with onError; a call never ended stays open on the client until it hits
      // its deadline or is cancelled.
      asyncUnimplementedUnaryCall(getProcessSpillsMethod(), responseObserver);
    }

    public void createProcessMetric(ADBCC.agent.ProcessMetricSnapshot request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Default reply for createProcessMetric is UNIMPLEMENTED until a subclass overrides it.
      asyncUnimplementedUnaryCall(getCreateProcessMetricMethod(), responseObserver);
    }

    public void healthCheck(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // An override of healthCheck needs only to send Empty and complete; the default answers
      // UNIMPLEMENTED, which a client sees as a failed call.
      asyncUnimplementedUnaryCall(getHealthCheckMethod(), responseObserver);
    }

    public void isArchived(ADBCC.adccService.AdccServiceModel.ClusterArchivedRequest request,
        io.grpc.stub.StreamObserver<ADBCC.adccService.AdccServiceModel.ClusterArchivedResponse> responseObserver) {
      // An override must send exactly one ClusterArchivedResponse before onCompleted, because the
      // client unary call expects a single reply message.
      asyncUnimplementedUnaryCall(getIsArchivedMethod(), responseObserver);
    }

    /**
     * <pre>
     * Query Service
     * </pre>
     */
    public void createQueries(ADBCC.adccService.AdccServiceModel.Queries request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Default reply for createQueries is UNIMPLEMENTED.
      asyncUnimplementedUnaryCall(getCreateQueriesMethod(), responseObserver);
    }

    public void updateQueries(ADBCC.adccService.AdccServiceModel.QueryStatuses request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Default reply for updateQueries is UNIMPLEMENTED.
      asyncUnimplementedUnaryCall(getUpdateQueriesMethod(), responseObserver);
    }

    /**
     * <pre>
     * Plan Service
     * </pre>
     */
    public void createNodeMetrics(ADBCC.adccService.AdccServiceModel.NodeMetrics request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Default reply for createNodeMetrics is UNIMPLEMENTED.
      asyncUnimplementedUnaryCall(getCreateNodeMetricsMethod(), responseObserver);
    }

    public void createPlans(ADBCC.adccService.AdccServiceModel.Plans request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Default reply for createPlans is UNIMPLEMENTED.
      asyncUnimplementedUnaryCall(getCreatePlansMethod(), responseObserver);
    }

    public void updatePlans(ADBCC.adccService.AdccServiceModel.NodeStatuses request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Default reply for updatePlans is UNIMPLEMENTED.
      asyncUnimplementedUnaryCall(getUpdatePlansMethod(), responseObserver);
    }

    /**
     * <pre>
     * Resource Allocation Service
     * </pre>
     */
    public void updateResourceGroups(ADBCC.adccService.AdccServiceModel.TransactionResourceGroups request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Default reply for updateResourceGroups is UNIMPLEMENTED.
      asyncUnimplementedUnaryCall(getUpdateResourceGroupsMethod(), responseObserver);
    }

    /**
     * <pre>
     * Txn Services
     * </pre>
     */
    public void createOrUpdateTxns(ADBCC.adccService.AdccServiceModel.TransactionStatuses request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Default reply for createOrUpdateTxns is UNIMPLEMENTED.
      asyncUnimplementedUnaryCall(getCreateOrUpdateTxnsMethod(), responseObserver);
    }

    /**
     * <pre>
     * Metric Services
     * </pre>
     */
    public void addMetricCounters(ADBCC.adccService.AdccServiceModel.MetricCounters request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Default reply for addMetricCounters is UNIMPLEMENTED.
      asyncUnimplementedUnaryCall(getAddMetricCountersMethod(), responseObserver);
    }

    /**
     * <pre>
     * saveShortQueryGroup saves short query group
     * </pre>
     */
    public void saveShortQueryGroup(ADBCC.adccService.AdccServiceModel.ShortQueryGroup request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Default reply for saveShortQueryGroup is UNIMPLEMENTED.
      asyncUnimplementedUnaryCall(getSaveShortQueryGroupMethod(), responseObserver);
    }

    public void processWaits(ADBCC.adccService.AdccServiceModel.WaitStatusSnapshot request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Default reply for processWaits is UNIMPLEMENTED.
      asyncUnimplementedUnaryCall(getProcessWaitsMethod(), responseObserver);
    }

    /**
     * Final, so subclasses cannot change the routing table; they only override the per-method
     * bodies above, which the handlers reach through this instance.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      // Starts from getServiceDescriptor so the definition lists the same fourteen descriptors as
      // the service descriptor. Each addMethod pairs a descriptor with a MethodHandlers holding
      // this instance and an id; that id must name the same method as the descriptor, because
      // invoke casts the request and observer by the id alone and a mismatch would fail with
      // ClassCastException at call time.
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getProcessSpillsMethod(),
            asyncUnaryCall(
              new MethodHandlers<
                ADBCC.agent.SpillSnapshot,
                com.google.protobuf.Empty>(
                  this, METHODID_PROCESS_SPILLS)))
          .addMethod(
            getCreateProcessMetricMethod(),
            asyncUnaryCall(
              new MethodHandlers<
                ADBCC.agent.ProcessMetricSnapshot,
                com.google.protobuf.Empty>(
                  this, METHODID_CREATE_PROCESS_METRIC)))
          .addMethod(
            getHealthCheckMethod(),
            asyncUnaryCall(
              new MethodHandlers<
                com.google.protobuf.Empty,
                com.google.protobuf.Empty>(
                  this, METHODID_HEALTH_CHECK)))
          .addMethod(
            getIsArchivedMethod(),
            asyncUnaryCall(
              new MethodHandlers<
                ADBCC.adccService.AdccServiceModel.ClusterArchivedRequest,
                ADBCC.adccService.AdccServiceModel.ClusterArchivedResponse>(
                  this, METHODID_IS_ARCHIVED)))
          .addMethod(
            getCreateQueriesMethod(),
            asyncUnaryCall(
              new MethodHandlers<
                ADBCC.adccService.AdccServiceModel.Queries,
                com.google.protobuf.Empty>(
                  this, METHODID_CREATE_QUERIES)))
          .addMethod(
            getUpdateQueriesMethod(),
            asyncUnaryCall(
              new MethodHandlers<
                ADBCC.adccService.AdccServiceModel.QueryStatuses,
                com.google.protobuf.Empty>(
                  this, METHODID_UPDATE_QUERIES)))
          .addMethod(
            getCreateNodeMetricsMethod(),
            asyncUnaryCall(
              new MethodHandlers<
                ADBCC.adccService.AdccServiceModel.NodeMetrics,
                com.google.protobuf.Empty>(
                  this, METHODID_CREATE_NODE_METRICS)))
          .addMethod(
            getCreatePlansMethod(),
            asyncUnaryCall(
              new MethodHandlers<
                ADBCC.adccService.AdccServiceModel.Plans,
                com.google.protobuf.Empty>(
                  this, METHODID_CREATE_PLANS)))
          .addMethod(
            getUpdatePlansMethod(),
            asyncUnaryCall(
              new MethodHandlers<
                ADBCC.adccService.AdccServiceModel.NodeStatuses,
                com.google.protobuf.Empty>(
                  this, METHODID_UPDATE_PLANS)))
          .addMethod(
            getUpdateResourceGroupsMethod(),
            asyncUnaryCall(
              new MethodHandlers<
                ADBCC.adccService.AdccServiceModel.TransactionResourceGroups,
                com.google.protobuf.Empty>(
                  this, METHODID_UPDATE_RESOURCE_GROUPS)))
          .addMethod(
            getCreateOrUpdateTxnsMethod(),
            asyncUnaryCall(
              new MethodHandlers<
                ADBCC.adccService.AdccServiceModel.TransactionStatuses,
                com.google.protobuf.Empty>(
                  this, METHODID_CREATE_OR_UPDATE_TXNS)))
          .addMethod(
            getAddMetricCountersMethod(),
            asyncUnaryCall(
              new MethodHandlers<
                ADBCC.adccService.AdccServiceModel.MetricCounters,
                com.google.protobuf.Empty>(
                  this, METHODID_ADD_METRIC_COUNTERS)))
          .addMethod(
            getSaveShortQueryGroupMethod(),
            asyncUnaryCall(
              new MethodHandlers<
                ADBCC.adccService.AdccServiceModel.ShortQueryGroup,
                com.google.protobuf.Empty>(
                  this, METHODID_SAVE_SHORT_QUERY_GROUP)))
          .addMethod(
            getProcessWaitsMethod(),
            asyncUnaryCall(
              new MethodHandlers<
                ADBCC.adccService.AdccServiceModel.WaitStatusSnapshot,
                com.google.protobuf.Empty>(
                  this, METHODID_PROCESS_WAITS)))
          .build();
    }
  }

  /**
   * Asynchronous client stub: each method returns at once and the reply arrives later on the given
   * observer. A stub is immutable; the inherited with... methods return new stubs through build,
   * sharing the channel.
   */
  public static final class AdccServiceStub extends io.grpc.stub.AbstractAsyncStub<AdccServiceStub> {
    private AdccServiceStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      // The superclass stores the channel and call options that every call below reads back
      // through getChannel and getCallOptions.
      super(channel, callOptions);
    }

    /**
     * Called by AbstractStub when a with... method needs a copy with changed options; it keeps the
     * concrete stub type so the copy still exposes these methods.
     */
    @java.lang.Override
    protected AdccServiceStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new AdccServiceStub(channel, callOptions);
    }

    public void processSpills(ADBCC.agent.SpillSnapshot request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // newCall opens a fresh ClientCall for each invocation using the stub's current options,
      // such as its deadline. asyncUnaryCall sends the single request and half-closes, then
      // reports the reply through onNext and onCompleted, or a failure through onError.
      asyncUnaryCall(
          getChannel().newCall(getProcessSpillsMethod(), getCallOptions()), request, responseObserver);
    }

    public void createProcessMetric(ADBCC.agent.ProcessMetricSnapshot request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Same asynchronous pattern for createProcessMetric; the observer receives one Empty on
      // success.
      asyncUnaryCall(
          getChannel().newCall(getCreateProcessMetricMethod(), getCallOptions()), request, responseObserver);
    }

    public void healthCheck(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // A successful healthCheck shows up only as onNext with Empty followed by onCompleted;
      // failures reach onError with the call's status.
      asyncUnaryCall(
          getChannel().newCall(getHealthCheckMethod(), getCallOptions()), request, responseObserver);
    }

    public void isArchived(ADBCC.adccService.AdccServiceModel.ClusterArchivedRequest request,
        io.grpc.stub.StreamObserver<ADBCC.adccService.AdccServiceModel.ClusterArchivedResponse> responseObserver) {
      // The observer's onNext receives the decoded ClusterArchivedResponse; it is the only
      // asynchronous method here with a non-Empty reply.
      asyncUnaryCall(
          getChannel().newCall(getIsArchivedMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Query Service
     * </pre>
     */
    public void createQueries(ADBCC.adccService.AdccServiceModel.Queries request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Each call to createQueries opens its own ClientCall, so concurrent calls on one stub do
      // not share state.
      asyncUnaryCall(
          getChannel().newCall(getCreateQueriesMethod(), getCallOptions()), request, responseObserver);
    }

    public void updateQueries(ADBCC.adccService.AdccServiceModel.QueryStatuses request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Same asynchronous pattern for updateQueries.
      asyncUnaryCall(
          getChannel().newCall(getUpdateQueriesMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Plan Service
     * </pre>
     */
    public void createNodeMetrics(ADBCC.adccService.AdccServiceModel.NodeMetrics request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Same asynchronous pattern for createNodeMetrics.
      asyncUnaryCall(
          getChannel().newCall(getCreateNodeMetricsMethod(), getCallOptions()), request, responseObserver);
    }

    public void createPlans(ADBCC.adccService.AdccServiceModel.Plans request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Same asynchronous pattern for createPlans.
      asyncUnaryCall(
          getChannel().newCall(getCreatePlansMethod(), getCallOptions()), request, responseObserver);
    }

    public void updatePlans(ADBCC.adccService.AdccServiceModel.NodeStatuses request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Same asynchronous pattern for updatePlans, sending NodeStatuses.
      asyncUnaryCall(
          getChannel().newCall(getUpdatePlansMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Resource Allocation Service
     * </pre>
     */
    public void updateResourceGroups(ADBCC.adccService.AdccServiceModel.TransactionResourceGroups request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Same asynchronous pattern for updateResourceGroups.
      asyncUnaryCall(
          getChannel().newCall(getUpdateResourceGroupsMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Txn Services
     * </pre>
     */
    public void createOrUpdateTxns(ADBCC.adccService.AdccServiceModel.TransactionStatuses request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Same asynchronous pattern for createOrUpdateTxns.
      asyncUnaryCall(
          getChannel().newCall(getCreateOrUpdateTxnsMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Metric Services
     * </pre>
     */
    public void addMetricCounters(ADBCC.adccService.AdccServiceModel.MetricCounters request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Same asynchronous pattern for addMetricCounters.
      asyncUnaryCall(
          getChannel().newCall(getAddMetricCountersMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * saveShortQueryGroup saves short query group
     * </pre>
     */
    public void saveShortQueryGroup(ADBCC.adccService.AdccServiceModel.ShortQueryGroup request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Same asynchronous pattern for saveShortQueryGroup.
      asyncUnaryCall(
          getChannel().newCall(getSaveShortQueryGroupMethod(), getCallOptions()), request, responseObserver);
    }

    public void processWaits(ADBCC.adccService.AdccServiceModel.WaitStatusSnapshot request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Same asynchronous pattern for processWaits, the last method of the stub.
      asyncUnaryCall(
          getChannel().newCall(getProcessWaitsMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * Blocking client stub: each method holds the calling thread until the single reply arrives, so
   * calling it from a thread that the channel needs in order to deliver responses can stall.
   */
  public static final class AdccServiceBlockingStub extends io.grpc.stub.AbstractBlockingStub<AdccServiceBlockingStub> {
    private AdccServiceBlockingStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      // Stores channel and options for the blocking calls, as in the asynchronous stub.
      super(channel, callOptions);
    }

    /**
     * Produces copies with changed call options for the with... methods, preserving the blocking
     * type.
     */
    @java.lang.Override
    protected AdccServiceBlockingStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new AdccServiceBlockingStub(channel, callOptions);
    }

    public com.google.protobuf.Empty processSpills(ADBCC.agent.SpillSnapshot request) {
      // blockingUnaryCall sends the request and waits for the reply. A non-OK status, including a
      // deadline expiry, is thrown as StatusRuntimeException instead of being returned, so callers
      // handle failure with try and catch.
      return blockingUnaryCall(
          getChannel(), getProcessSpillsMethod(), getCallOptions(), request);
    }

    public com.google.protobuf.Empty createProcessMetric(ADBCC.agent.ProcessMetricSnapshot request) {
      // Same blocking pattern for createProcessMetric; a normal return of Empty means the server
      // completed with OK.
      return blockingUnaryCall(
          getChannel(), getCreateProcessMetricMethod(), getCallOptions(), request);
    }

    public com.google.protobuf.Empty healthCheck(com.google.protobuf.Empty request) {
      // A normal return means the server answered with OK status; any failure surfaces as
      // StatusRuntimeException.
      return blockingUnaryCall(
          getChannel(), getHealthCheckMethod(), getCallOptions(), request);
    }

    public ADBCC.adccService.AdccServiceModel.ClusterArchivedResponse isArchived(ADBCC.adccService.AdccServiceModel.ClusterArchivedRequest request) {
      // Returns the decoded ClusterArchivedResponse, the only blocking method here with a
      // non-Empty result.
      return blockingUnaryCall(
          getChannel(), getIsArchivedMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * Query Service
     * </pre>
     */
    public com.google.protobuf.Empty createQueries(ADBCC.adccService.AdccServiceModel.Queries request) {
      // Same blocking pattern for createQueries.
      return blockingUnaryCall(
          getChannel(), getCreateQueriesMethod(), getCallOptions(), request);
    }

    public com.google.protobuf.Empty updateQueries(ADBCC.adccService.AdccServiceModel.QueryStatuses request) {
      // Same blocking pattern for updateQueries.
      return blockingUnaryCall(
          getChannel(), getUpdateQueriesMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * Plan Service
     * </pre>
     */
    public com.google.protobuf.Empty createNodeMetrics(ADBCC.adccService.AdccServiceModel.NodeMetrics request) {
      // Same blocking pattern for createNodeMetrics.
      return blockingUnaryCall(
          getChannel(), getCreateNodeMetricsMethod(), getCallOptions(), request);
    }

    public com.google.protobuf.Empty createPlans(ADBCC.adccService.AdccServiceModel.Plans request) {
      // Same blocking pattern for createPlans.
      return blockingUnaryCall(
          getChannel(), getCreatePlansMethod(), getCallOptions(), request);
    }

    public com.google.protobuf.Empty updatePlans(ADBCC.adccService.AdccServiceModel.NodeStatuses request) {
      // Same blocking pattern for updatePlans.
      return blockingUnaryCall(
          getChannel(), getUpdatePlansMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * Resource Allocation Service
     * </pre>
     */
    public com.google.protobuf.Empty updateResourceGroups(ADBCC.adccService.AdccServiceModel.TransactionResourceGroups request) {
      // Same blocking pattern for updateResourceGroups.
      return blockingUnaryCall(
          getChannel(), getUpdateResourceGroupsMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * Txn Services
     * </pre>
     */
    public com.google.protobuf.Empty createOrUpdateTxns(ADBCC.adccService.AdccServiceModel.TransactionStatuses request) {
      // Same blocking pattern for createOrUpdateTxns.
      return blockingUnaryCall(
          getChannel(), getCreateOrUpdateTxnsMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * Metric Services
     * </pre>
     */
    public com.google.protobuf.Empty addMetricCounters(ADBCC.adccService.AdccServiceModel.MetricCounters request) {
      // Same blocking pattern for addMetricCounters.
      return blockingUnaryCall(
          getChannel(), getAddMetricCountersMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * saveShortQueryGroup saves short query group
     * </pre>
     */
    public com.google.protobuf.Empty saveShortQueryGroup(ADBCC.adccService.AdccServiceModel.ShortQueryGroup request) {
      // Same blocking pattern for saveShortQueryGroup.
      return blockingUnaryCall(
          getChannel(), getSaveShortQueryGroupMethod(), getCallOptions(), request);
    }

    public com.google.protobuf.Empty processWaits(ADBCC.adccService.AdccServiceModel.WaitStatusSnapshot request) {
      // Same blocking pattern for processWaits.
      return blockingUnaryCall(
          getChannel(), getProcessWaitsMethod(), getCallOptions(), request);
    }
  }

  /**
   * Future client stub: each method starts the call and returns a ListenableFuture at once,
   * letting callers attach callbacks or wait with a timeout.
   */
  public static final class AdccServiceFutureStub extends io.grpc.stub.AbstractFutureStub<AdccServiceFutureStub> {
    private AdccServiceFutureStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      // Stores channel and options for the future-based calls.
      super(channel, callOptions);
    }

    /**
     * Produces copies with changed call options, keeping the future type.
     */
    @java.lang.Override
    protected AdccServiceFutureStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new AdccServiceFutureStub(channel, callOptions);
    }

    public com.google.common.util.concurrent.ListenableFuture<com.google.protobuf.Empty> processSpills(
        ADBCC.agent.SpillSnapshot request) {
      // futureUnaryCall starts the call on a fresh ClientCall and returns a future that completes
      // with the reply or fails with the call's status exception; cancelling the future cancels
      // the call.
      return futureUnaryCall(
          getChannel().newCall(getProcessSpillsMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<com.google.protobuf.Empty> createProcessMetric(
        ADBCC.agent.ProcessMetricSnapshot request) {
      // Same future pattern for createProcessMetric.
      return futureUnaryCall(
          getChannel().newCall(getCreateProcessMetricMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<com.google.protobuf.Empty> healthCheck(
        com.google.protobuf.Empty request) {
      // The future for healthCheck completes with Empty on OK and fails otherwise.
      return futureUnaryCall(
          getChannel().newCall(getHealthCheckMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<ADBCC.adccService.AdccServiceModel.ClusterArchivedResponse> isArchived(
        ADBCC.adccService.AdccServiceModel.ClusterArchivedRequest request) {
      // The future completes with the ClusterArchivedResponse, the only non-Empty result among the
      // future methods.
      return futureUnaryCall(
          getChannel().newCall(getIsArchivedMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * Query Service
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<com.google.protobuf.Empty> createQueries(
        ADBCC.adccService.AdccServiceModel.Queries request) {
      // Same future pattern for createQueries.
      return futureUnaryCall(
          getChannel().newCall(getCreateQueriesMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<com.google.protobuf.Empty> updateQueries(
        ADBCC.adccService.AdccServiceModel.QueryStatuses request) {
      // Same future pattern for updateQueries.
      return futureUnaryCall(
          getChannel().newCall(getUpdateQueriesMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * Plan Service
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<com.google.protobuf.Empty> createNodeMetrics(
        ADBCC.adccService.AdccServiceModel.NodeMetrics request) {
      // Same future pattern for createNodeMetrics.
      return futureUnaryCall(
          getChannel().newCall(getCreateNodeMetricsMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<com.google.protobuf.Empty> createPlans(
        ADBCC.adccService.AdccServiceModel.Plans request) {
      // Same future pattern for createPlans.
      return futureUnaryCall(
          getChannel().newCall(getCreatePlansMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<com.google.protobuf.Empty> updatePlans(
        ADBCC.adccService.AdccServiceModel.NodeStatuses request) {
      // Same future pattern for updatePlans.
      return futureUnaryCall(
          getChannel().newCall(getUpdatePlansMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * Resource Allocation Service
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<com.google.protobuf.Empty> updateResourceGroups(
        ADBCC.adccService.AdccServiceModel.TransactionResourceGroups request) {
      // Same future pattern for updateResourceGroups.
      return futureUnaryCall(
          getChannel().newCall(getUpdateResourceGroupsMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * Txn Services
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<com.google.protobuf.Empty> createOrUpdateTxns(
        ADBCC.adccService.AdccServiceModel.TransactionStatuses request) {
      // Same future pattern for createOrUpdateTxns.
      return futureUnaryCall(
          getChannel().newCall(getCreateOrUpdateTxnsMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * Metric Services
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<com.google.protobuf.Empty> addMetricCounters(
        ADBCC.adccService.AdccServiceModel.MetricCounters request) {
      // Same future pattern for addMetricCounters.
      return futureUnaryCall(
          getChannel().newCall(getAddMetricCountersMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * saveShortQueryGroup saves short query group
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<com.google.protobuf.Empty> saveShortQueryGroup(
        ADBCC.adccService.AdccServiceModel.ShortQueryGroup request) {
      // Same future pattern for saveShortQueryGroup.
      return futureUnaryCall(
          getChannel().newCall(getSaveShortQueryGroupMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<com.google.protobuf.Empty> processWaits(
        ADBCC.adccService.AdccServiceModel.WaitStatusSnapshot request) {
      // Same future pattern for processWaits.
      return futureUnaryCall(
          getChannel().newCall(getProcessWaitsMethod(), getCallOptions()), request);
    }
  }

  /**
   * Ids from 0 to 13, one per method in declaration order; bindService passes them to
   * MethodHandlers and invoke switches on them. They must stay distinct, and a new method needs a
   * new id, a case in invoke and an addMethod entry in bindService.
   */
  private static final int METHODID_PROCESS_SPILLS = 0;
  private static final int METHODID_CREATE_PROCESS_METRIC = 1;
  private static final int METHODID_HEALTH_CHECK = 2;
  private static final int METHODID_IS_ARCHIVED = 3;
  private static final int METHODID_CREATE_QUERIES = 4;
  private static final int METHODID_UPDATE_QUERIES = 5;
  private static final int METHODID_CREATE_NODE_METRICS = 6;
  private static final int METHODID_CREATE_PLANS = 7;
  private static final int METHODID_UPDATE_PLANS = 8;
  private static final int METHODID_UPDATE_RESOURCE_GROUPS = 9;
  private static final int METHODID_CREATE_OR_UPDATE_TXNS = 10;
  private static final int METHODID_ADD_METRIC_COUNTERS = 11;
  private static final int METHODID_SAVE_SHORT_QUERY_GROUP = 12;
  private static final int METHODID_PROCESS_WAITS = 13;

  /**
   * One handler instance per bound method, created in bindService. It implements all four server
   * call shapes, but bindService wraps it only with asyncUnaryCall, so only the unary invoke is
   * reached for these methods.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The server implementation whose overridable method each call is forwarded to.
     */
    private final AdccServiceImplBase serviceImpl;
    /**
     * Selects the case in invoke; fixed at construction, so a handler always serves the same
     * method.
     */
    private final int methodId;

    MethodHandlers(AdccServiceImplBase serviceImpl, int methodId) {
      // Stored as given; bindService always passes the AdccServiceImplBase it was called on.
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Called by gRPC once per incoming unary call after the descriptor's marshaller has decoded
     * the request. The unchecked casts hold only because bindService pairs each id with the
     * descriptor of matching request and response types; for example id 3 casts to
     * ClusterArchivedRequest, which the isArchived descriptor produces.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Every case forwards the request and observer and then breaks, so exactly one
      // implementation method runs per call.
      switch (methodId) {
        case METHODID_PROCESS_SPILLS:
          serviceImpl.processSpills((ADBCC.agent.SpillSnapshot) request,
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
          break;
        case METHODID_CREATE_PROCESS_METRIC:
          serviceImpl.createProcessMetric((ADBCC.agent.ProcessMetricSnapshot) request,
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
          break;
        case METHODID_HEALTH_CHECK:
          serviceImpl.healthCheck((com.google.protobuf.Empty) request,
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
          break;
        case METHODID_IS_ARCHIVED:
          serviceImpl.isArchived((ADBCC.adccService.AdccServiceModel.ClusterArchivedRequest) request,
              (io.grpc.stub.StreamObserver<ADBCC.adccService.AdccServiceModel.ClusterArchivedResponse>) responseObserver);
          break;
        case METHODID_CREATE_QUERIES:
          serviceImpl.createQueries((ADBCC.adccService.AdccServiceModel.Queries) request,
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
          break;
        case METHODID_UPDATE_QUERIES:
          serviceImpl.updateQueries((ADBCC.adccService.AdccServiceModel.QueryStatuses) request,
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
          break;
        case METHODID_CREATE_NODE_METRICS:
          serviceImpl.createNodeMetrics((ADBCC.adccService.AdccServiceModel.NodeMetrics) request,
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
          break;
        case METHODID_CREATE_PLANS:
          serviceImpl.createPlans((ADBCC.adccService.AdccServiceModel.Plans) request,
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
          break;
        case METHODID_UPDATE_PLANS:
          serviceImpl.updatePlans((ADBCC.adccService.AdccServiceModel.NodeStatuses) request,
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
          break;
        case METHODID_UPDATE_RESOURCE_GROUPS:
          serviceImpl.updateResourceGroups((ADBCC.adccService.AdccServiceModel.TransactionResourceGroups) request,
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
          break;
        case METHODID_CREATE_OR_UPDATE_TXNS:
          serviceImpl.createOrUpdateTxns((ADBCC.adccService.AdccServiceModel.TransactionStatuses) request,
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
          break;
        case METHODID_ADD_METRIC_COUNTERS:
          serviceImpl.addMetricCounters((ADBCC.adccService.AdccServiceModel.MetricCounters) request,
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
          break;
        case METHODID_SAVE_SHORT_QUERY_GROUP:
          serviceImpl.saveShortQueryGroup((ADBCC.adccService.AdccServiceModel.ShortQueryGroup) request,
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
          break;
        case METHODID_PROCESS_WAITS:
          serviceImpl.processWaits((ADBCC.adccService.AdccServiceModel.WaitStatusSnapshot) request,
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
          break;
        default:
          // An id outside 0 to 13 means the constants and bindService disagree; failing loudly
          // here stops a request from reaching the wrong method.
          throw new AssertionError();
      }
    }

    /**
     * Streaming entry point: its switch has no cases, so any id throws AssertionError. Adding a
     * client-streaming or bidirectional method would require both a binding other than
     * asyncUnaryCall and a case here.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Base for the schema suppliers: exposes the protobuf file and service descriptors so
   * reflection-based tools can describe the service. Both lookups are done on each call rather
   * than cached.
   */
  private static abstract class AdccServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    /**
     * Package-private no-argument constructor; subclasses add at most a method name.
     */
    AdccServiceBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      // All suppliers share the file descriptor from the ADBCC.Adbcc outer class, which holds the
      // AdccService definition.
      return ADBCC.Adbcc.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // Looks the service up by its short name "AdccService" within that file, not by the
      // qualified SERVICE_NAME; protobuf returns null if the file has no service of that name.
      return getFileDescriptor().findServiceByName("AdccService");
    }
  }

  /**
   * Supplier attached to the whole service in getServiceDescriptor; it adds nothing to the base
   * and only answers file and service lookups.
   */
  private static final class AdccServiceFileDescriptorSupplier
      extends AdccServiceBaseDescriptorSupplier {
    AdccServiceFileDescriptorSupplier() {}
  }

  /**
   * Supplier attached to each MethodDescriptor; it adds a method lookup on top of the file and
   * service lookups.
   */
  private static final class AdccServiceMethodDescriptorSupplier
      extends AdccServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    /**
     * Short method name such as "processSpills", the same text passed as the second argument to
     * generateFullMethodName.
     */
    private final String methodName;

    AdccServiceMethodDescriptorSupplier(String methodName) {
      // Stored as given, so the name must match the service definition exactly, including case.
      this.methodName = methodName;
    }

    /**
     * Resolves the protobuf method descriptor by name inside the service found above; protobuf
     * returns null when no method has that name.
     */
    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Cache for the combined service descriptor, written once under the class lock like the method
   * descriptor fields.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Builds the service descriptor once with the same double-checked locking as the method getters;
   * bindService calls it, so every server binding and every reflection query shares one instance.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // Single volatile read for the fast path; the local is what gets tested and returned.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (AdccServiceGrpc.class) {
        // Re-reads under the lock, since another thread may have built the descriptor while this
        // one waited for the monitor.
        result = serviceDescriptor;
        if (result == null) {
          // Each getter called here synchronizes on the same class monitor this thread already
          // holds; Java monitors are reentrant, so the nested locking does not deadlock. The
          // builder refuses a method whose service part differs from SERVICE_NAME or a name added
          // twice, so an error in any of the fourteen descriptors surfaces here.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new AdccServiceFileDescriptorSupplier())
              .addMethod(getProcessSpillsMethod())
              .addMethod(getCreateProcessMetricMethod())
              .addMethod(getHealthCheckMethod())
              .addMethod(getIsArchivedMethod())
              .addMethod(getCreateQueriesMethod())
              .addMethod(getUpdateQueriesMethod())
              .addMethod(getCreateNodeMetricsMethod())
              .addMethod(getCreatePlansMethod())
              .addMethod(getUpdatePlansMethod())
              .addMethod(getUpdateResourceGroupsMethod())
              .addMethod(getCreateOrUpdateTxnsMethod())
              .addMethod(getAddMetricCountersMethod())
              .addMethod(getSaveShortQueryGroupMethod())
              .addMethod(getProcessWaitsMethod())
              .build();
        }
      }
    }
    // Non-null on every path: either the cached value or the one just built.
    return result;
  }
}
