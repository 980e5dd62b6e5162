/*
 * Builds one column family descriptor for the default family and one for each
 * WaitEventRepositoryName, then opens the database with them. It pairs each descriptor's name with
 * the handle RocksDB returns, so that handle(name) can look it up. The handles, the database and
 * the options stay open for the bean's lifetime and are released together in close.
 */
package io.arenadata.adcc.rocksdb;

import io.arenadata.adcc.agent.waitevent.WaitEventRepositoryName;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.rocksdb.ColumnFamilyDescriptor;
import org.rocksdb.ColumnFamilyHandle;
import org.rocksdb.DBOptions;
import org.rocksdb.RocksDB;
import org.rocksdb.RocksDBException;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Opens the RocksDB at adcc-agent.rocksdb.path with a column family for each
 * WaitEventRepositoryName, and closes it on shutdown.
 */
@Slf4j
@Component
public class RocksDbManager implements AutoCloseable {
    static {
        // Loads the native RocksDB library once, when the class is first loaded, before the
        // constructor can use it.
        RocksDB.loadLibrary();
    }

    private final DBOptions options;
    private final RocksDB rocksDb;
    private final List<ColumnFamilyHandle> handles = new ArrayList<>();
    private final Map<String, ColumnFamilyHandle> handlesByName = new HashMap<>();

    public RocksDbManager(@Value("${adcc-agent.rocksdb.path}") String path) throws RocksDBException, IOException {
        // Creates the folder and any missing parent folders before the database is opened.
        Files.createDirectories(Path.of(path));
        List<ColumnFamilyDescriptor> descriptors = new ArrayList<>();
        // RocksDB requires the default family to be listed whenever column families are opened
        // explicitly.
        descriptors.add(new ColumnFamilyDescriptor(RocksDB.DEFAULT_COLUMN_FAMILY));
        for (WaitEventRepositoryName name : WaitEventRepositoryName.values()) {
            descriptors.add(new ColumnFamilyDescriptor(name.getName().getBytes(StandardCharsets.UTF_8)));
        }
        // The two flags let the first start create the database, and let a later start that has a
        // new WaitEventRepositoryName create that family.
        this.options = new DBOptions().setCreateIfMissing(true).setCreateMissingColumnFamilies(true);
        // Fills handles in the same order as descriptors, which the loop below depends on.
        this.rocksDb = RocksDB.open(options, path, descriptors, handles);
        for (int i = 0; i < descriptors.size(); i++) {
            // Index i pairs a name with its handle; the default family is stored under "default",
            // the text of RocksDB.DEFAULT_COLUMN_FAMILY.
            handlesByName.put(new String(descriptors.get(i).getName(), StandardCharsets.UTF_8), handles.get(i));
        }
        log.info("RocksDB opened at {}", path);
    }

    public ColumnFamilyHandle handle(String name) {
        // Returns null for a name that is not among the families opened in the constructor.
        return handlesByName.get(name);
    }

    public RocksDB rocksDb() {
        return rocksDb;
    }

    @Override
    public void close() {
        // Handles are closed first, then the database, then the options, the reverse of the order
        // in which they were created.
        handles.forEach(ColumnFamilyHandle::close);
        rocksDb.close();
        options.close();
    }
}
