// Stand-in for the backend server's gRPC side: it answers the health check and the archived check,
// and logs every other request it receives.
package io.arenadata.adcc.stubs;

import ADBCC.AdccServiceGrpc;
import ADBCC.adccService.AdccServiceModel;
import ADBCC.agent.ProcessMetricSnapshot;
import ADBCC.agent.SpillSnapshot;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Empty;
import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;

import io.grpc.stub.StreamObserver;

import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class StubBackend extends AdccServiceGrpc.AdccServiceImplBase {
    private static final TextFormat.Printer PRINTER = TextFormat.printer().emittingSingleLine(true);

    /**
     * Cluster ids as the agent sends them: the hash of the lower-cased cluster name.
     */
    private final Set<Integer> archivedClusters;

    public StubBackend(@Value("${stub.archived-clusters:}") final String[] archivedClusterNames) {
        this.archivedClusters = Arrays.stream(archivedClusterNames)
                .map(String::strip)
                .filter(name -> !name.isEmpty())
                .map(name -> name.toLowerCase(Locale.ROOT).hashCode())
                .collect(Collectors.toSet());
        log.info("Archived clusters: {}", archivedClusters);
    }

    @Override
    public void healthCheck(Empty request, StreamObserver<Empty> responseObserver) {
        log.debug("healthCheck");
        reply(responseObserver, Empty.getDefaultInstance());
    }

    @Override
    public void isArchived(AdccServiceModel.ClusterArchivedRequest request,
                           StreamObserver<AdccServiceModel.ClusterArchivedResponse> responseObserver) {
        boolean archived = archivedClusters.contains(request.getCluster());
        log.info("isArchived cluster={}: {}", request.getCluster(), archived);
        reply(responseObserver, AdccServiceModel.ClusterArchivedResponse.newBuilder().setArchived(archived).build());
    }

    @Override
    public void processSpills(SpillSnapshot request, StreamObserver<Empty> responseObserver) {
        received("processSpills", request, responseObserver);
    }

    @Override
    public void createProcessMetric(ProcessMetricSnapshot request, StreamObserver<Empty> responseObserver) {
        received("createProcessMetric", request, responseObserver);
    }

    @Override
    public void createQueries(AdccServiceModel.Queries request, StreamObserver<Empty> responseObserver) {
        received("createQueries", request, responseObserver);
    }

    @Override
    public void updateQueries(AdccServiceModel.QueryStatuses request, StreamObserver<Empty> responseObserver) {
        received("updateQueries", request, responseObserver);
    }

    @Override
    public void createNodeMetrics(AdccServiceModel.NodeMetrics request, StreamObserver<Empty> responseObserver) {
        received("createNodeMetrics", request, responseObserver);
    }

    @Override
    public void createPlans(AdccServiceModel.Plans request, StreamObserver<Empty> responseObserver) {
        received("createPlans", request, responseObserver);
    }

    @Override
    public void updatePlans(AdccServiceModel.NodeStatuses request, StreamObserver<Empty> responseObserver) {
        received("updatePlans", request, responseObserver);
    }

    @Override
    public void updateResourceGroups(AdccServiceModel.TransactionResourceGroups request,
                                     StreamObserver<Empty> responseObserver) {
        received("updateResourceGroups", request, responseObserver);
    }

    @Override
    public void createOrUpdateTxns(AdccServiceModel.TransactionStatuses request, StreamObserver<Empty> responseObserver) {
        received("createOrUpdateTxns", request, responseObserver);
    }

    @Override
    public void addMetricCounters(AdccServiceModel.MetricCounters request, StreamObserver<Empty> responseObserver) {
        received("addMetricCounters", request, responseObserver);
    }

    @Override
    public void saveShortQueryGroup(AdccServiceModel.ShortQueryGroup request, StreamObserver<Empty> responseObserver) {
        received("saveShortQueryGroup", request, responseObserver);
    }

    @Override
    public void processWaits(AdccServiceModel.WaitStatusSnapshot request, StreamObserver<Empty> responseObserver) {
        received("processWaits", request, responseObserver);
    }

    private void received(String rpc, Message request, StreamObserver<Empty> responseObserver) {
        FieldDescriptor cluster = request.getDescriptorForType().findFieldByName("cluster");
        log.info("{} {} cluster={}: {}", rpc, request.getDescriptorForType().getName(),
                cluster == null ? "-" : request.getField(cluster), PRINTER.printToString(request));
        reply(responseObserver, Empty.getDefaultInstance());
    }

    private static <T> void reply(StreamObserver<T> responseObserver, T response) {
        responseObserver.onNext(response);
        responseObserver.onCompleted();
    }
}
