/*
 * Loads the revision history of a Subversion repository into a RevisionTree from one of five
 * sources: a remote log read through JavaHL, a dump file on disk, a dump streamed through a
 * LogStream, a saved text file, or a tree chosen from RepositoryFactory. Each load method first
 * calls reset(), which clears this instance's indexes and several static caches, then builds a
 * fresh tree, and most finish with finishLoad(). The dump and log paths hand revisions to listener
 * objects that get this instance, and the static package accessors near the end expose the private
 * tree, revision count, id set and date index. initClient() must run before getLastRevision or
 * isRepositoryRoot, because both use the client field that only it sets. Log and error texts come
 * from a string table that the static initializer builds and that decode reads, caching each entry
 * on first use.
 */
package com.gartetro.svn.tool.model;

import com.license4j.util.FileUtils;
import com.gartetro.svn.tool.model.dumpfiles.CancelledException;
import com.gartetro.svn.tool.model.dumpfiles.DumpParseException;
import com.gartetro.svn.tool.model.dumpfiles.DumpStreamException;
import com.gartetro.svn.tool.model.dumpfiles.DumpStreamParser;
import com.gartetro.svn.tool.model.dumpfiles.RevisionCollector;
import com.gartetro.svn.tool.subdivision.CredentialsCallback;
import com.gartetro.svn.tool.subdivision.javahl.GartetroNativeFunctions;

import gnu.trove.map.hash.TIntLongHashMap;
import gnu.trove.set.hash.TIntHashSet;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.SVNClient;
import org.apache.subversion.javahl.types.Revision;
import org.apache.subversion.javahl.types.RevisionRange;
import org.joda.time.DateTime;
import org.tigris.subversion.svnclientadapter.ISVNClientAdapter;
import org.tigris.subversion.svnclientadapter.ISVNInfo;
import org.tigris.subversion.svnclientadapter.ISVNLogMessage;
import org.tigris.subversion.svnclientadapter.SVNClientAdapterFactory;
import org.tigris.subversion.svnclientadapter.SVNClientException;
import org.tigris.subversion.svnclientadapter.SVNRevision;
import org.tigris.subversion.svnclientadapter.SVNUrl;
import org.tigris.subversion.svnclientadapter.javahl.JhlClientAdapter;
import org.tigris.subversion.svnclientadapter.javahl.JhlClientAdapterFactory;
import org.tigris.subversion.svnclientadapter.javahl.JhlConverter;
import org.tigris.subversion.svnclientadapter.javahl.JhlLogMessageCallback;
import org.tigris.subversion.svnclientadapter.javahl.JhlPromptUserPassword;

public class SvnToolServiceImpl implements ISvnToolService {

    private static final Logger log =
            Logger.getLogger(SvnToolServiceImpl.class);


    /**
     * Null until a load method creates or selects a tree, and null again after reset(), so getTree
     * can return null.
     */
    private RevisionTree tree = null;

    /**
     * Highest revision exported, plus one (values begin at zero).
     */
    private int revisionCount = 0;


    /**
     * Set only by initClient(); getLastRevision and isRepositoryRoot dereference it without a null
     * check, so calling them first fails with a NullPointerException.
     */
    private ISVNClientAdapter client;

    /**
     * Revision times collected during the last dump load.
     */
    private TIntLongHashMap revisionTimes;

    /**
     * Set of all revision ids.
     */
    private TIntHashSet revisionIds;

    /**
     * Revision number to date, in insertion order.
     */
    LinkedHashMap<Integer, DateTime> dateIndex;

    /**
     * Indicates that {@link #dateIndex} is not sorted by date.
     */
    private boolean outOfOrder;

    /**
     * Date of the most recently recorded revision, used by recordDate to detect dates that go
     * backwards; it starts at the epoch, so a first real date after 1970 is never flagged.
     */
    private DateTime lastDate;

    /**
     * Static, so one value is shared by every instance; the constructor reads it to decide whether
     * to allocate args.
     */
    private static boolean headless;

    /**
     * Static and shared; the constructor replaces it with a new three-element array whenever the
     * UI is enabled.
     */
    private static String[] args;

    /** Encoded string table. */
    private static final String[] ENCODED_STRINGS;

    /** Cache of already decoded strings. */
    private static final String[] DECODED_STRINGS;

    static {
        // Runs before any constructor, so headless starts as true and args as null; a caller must
        // call setHeadless(false) before constructing an instance for the constructor to allocate
        // args.
        setHeadless(true);
        setArgs(null);
        // Builds the encoded string table from its two length-prefixed parts
        String[] strings = new String[59];
        // Next free slot in strings; each decoded chunk takes one slot, and both parts together
        // fill the 59 slots.
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        // A char literal, so its numeric code is the length of the first chunk; every later chunk
        // length is read from the data itself.
        int chunkLength = '5';
        // Starts one before the data because the loop increments first; on later rounds the
        // increment steps past the length character that precedes each chunk.
        int position = -1;
        int mask = 86;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                // Each character is XORed with the part's mask combined with chunkKey, and the key
                // repeats every seven characters because the position is taken modulo 7.
                chars[index] = (char) (chars[index] ^ (mask ^ chunkKey(index % 7)));
                index++;
            } while (index < chars.length);
            // Interning means identical texts in the table share one String instance.
            strings[count++] = new String(chars).intern();
            // After a chunk, position lands on the next length character; if that is still inside
            // the data, its char value becomes the next chunk length.
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // When the first part runs out, the loop switches to the second part with its own
            // data, first length and mask; when the second part runs out, it stops.
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = ""
                    .length();
            chunkLength = '\u001c';
            position = -1;
            mask = 81;
            secondPart = true;
        }
        ENCODED_STRINGS = strings;
        // Same size as the encoded table, one cache slot per entry, filled lazily by decode.
        DECODED_STRINGS = new String[59];
    }

    /**
     * Sets up the same per-instance state that reset() does, but leaves the static caches,
     * revisionTimes and client alone; client stays null until initClient().
     */
    public SvnToolServiceImpl() {
        tree = null;
        revisionCount = 0;
        revisionIds = new TIntHashSet();
        dateIndex = new LinkedHashMap<Integer, DateTime>();
        outOfOrder = false;
        lastDate = new DateTime(0);

        // Overwrites the static args shared by all instances, so constructing a second instance
        // with the UI enabled discards the array set earlier.
        if(isUiEnabled()) {
            args = new String[3];
        }
    }


    public RevisionTree getTree() {
        return tree;
    }

    /**
     * Called at the start of every load method, so a failed load still leaves the previous tree,
     * ids and dates discarded.
     */
    public void reset() {
        tree = null;
        revisionCount = 0;
        // These clears act on static state, so a reset in one instance also empties the node,
        // tree-state and tree caches seen by any other instance.
        RevisionNode.clear();
        TreeState.clear();
        revisionTimes = null;

        boolean cachedValues = args != null;

        revisionIds = new TIntHashSet();
        dateIndex = new LinkedHashMap<Integer, DateTime>();
        outOfOrder = false;
        lastDate = new DateTime(0);

        TreeCache.clear();
        if(cachedValues) {
            setHeadless(isHeadless());
        }
    }

    /**
     * Asks for the log from HEAD to HEAD, so the returned array holds just the head revision
     * entry, and its number is the repository's latest revision.
     */
    public long getLastRevision(String url) throws MalformedURLException, UrlException, AccessException, RepositoryAccessException, LogException, CancelledException, ServiceException, InvalidRangeException {
        try {
            ISVNLogMessage[] log = client.getLogMessages(new SVNUrl(url), SVNRevision.HEAD, SVNRevision.HEAD);

            // Assumes at least one entry; an empty array would throw
            // ArrayIndexOutOfBoundsException here.
            return log[0].getRevision().getNumber();

        } catch (SVNClientException e) {
            // The client error is reported and then replaced by an unchecked RuntimeException, so
            // none of the declared checked exceptions come from this path.
            ErrorReporter.report(decode(-6205, -10947), e, url);
            throw new RuntimeException(decode(-6164, 20889));
        }
    }

    /**
     * The steps are reset, new tree, head lookup, range check, cancellation check, JavaHL client
     * creation, a full log request whose entries go to LogMessageHandler, and finishLoad; the
     * client is disposed in every case.
     */
    public void fetchLog(final String url, final DateTime lastDate,
                         final ProgressMonitor monitor,
                         final long firstRevision) throws ServiceException, InvalidRangeException, CancelledException, AbortException, AccessException, UrlException, RepositoryAccessException, LogException {
        log.info(decode(-6146, 12409));

        reset();

        SVNClient cClient = null;
        try {
            tree = new RevisionTree();

            long lastRevision = getLastRevision(url);
            // For example, firstRevision 120 against a head of 100 throws InvalidRangeException
            // before any JavaHL client is created.
            checkRange(lastRevision, firstRevision);

            // Cancellation is checked once here, after the quick head query and before the long
            // log request begins.
            if(monitor.isCancelled()) {
                throw new CancelledException(decode(-6171, -3073));
            }

            log.info(decode(-6198, -28563) +
                    lastRevision);
            monitor.update(decode(-6149, 27757));

            cClient = createSvnClient();

            // One range from revision 0 to HEAD, so the whole history is requested whatever
            // firstRevision is; firstRevision is handed to the handler instead.
            List<RevisionRange> ranges = new ArrayList<RevisionRange>();
            ranges.add(new RevisionRange(
                    JhlConverter.convert(new SVNRevision.Number(0)),
                    Revision.HEAD
            ));

            JhlLogMessageCallback callback = new JhlLogMessageCallback(
                    new LogMessageHandler(this, monitor, cClient, lastRevision,
                            lastDate, firstRevision));

            // The arguments follow the JavaHL order: stopOnCopy false, discoverPath true so
            // changed paths come with each entry, includeMergedRevisions false, then revision
            // properties, a limit of 0 meaning no limit, and the callback.
            cClient.logMessages(url, Revision.HEAD, ranges, false,
                    true, false, null, 0, callback);

            log.info(decode(-6207, 9528));
            // Reached only if logMessages returns normally, so the tree is finished only after
            // every entry has passed through the handler.
            finishLoad();

        } catch (MalformedURLException e) {
            throw new ServiceException(decode(-6154, 22552) + url +
                    decode(-6190, 18600), e);
        } catch (ClientException e) {
            // A ClientException is reported but not rethrown, so the method returns normally
            // without reaching finishLoad.
            ErrorReporter.report(decode(-6157, -28354), e, url);
        } finally {
            // Disposal is in finally so the native client is released on success, on failure and
            // on cancellation.
            if(cClient != null) {
                cClient.dispose();
            }
        }

    }

    /**
     * Unlike loadDumpStream, the header is checked first by reading the file separately, and
     * parsing only starts once detectDumpFormat returns null.
     */
    public void loadDumpFile(String dumpFile, final DateTime lastDate,
                              final ProgressMonitor monitor,
                              final long firstRevision) throws ServiceException, InvalidRangeException, CancelledException, DumpLoadException {
        log.info(decode(-6188, -11118));

        reset();
        InputStream in = null;
        try {
            tree = new RevisionTree();

            DumpStreamParser parser = new DumpStreamParser();
            RevisionCollector collector = new RevisionCollector(
                    new DumpRevisionListener(this, monitor,
                            lastDate, firstRevision),
                    firstRevision);

            // A non-null result is the reason the header is rejected; it is raised as
            // DumpHeaderException and turned into a ServiceException by the catch below.
            String format = detectDumpFormat(dumpFile);
            if(format != null) {
                throw new DumpHeaderException(format);
            }
            in = new FileInputStream(dumpFile);
            in = new BufferedInputStream(in, 1000 * 1000);

            // Lenient mode is set only for the file path; loadDumpStream parses with the parser's
            // default.
            parser.setLenient(true);
            parser.parse(in, collector, false, true,
                    new DumpNotifier(this, monitor));
            // revisionCount minus one is the last index set through setRevisionCountOf, logged
            // beside the count the parser itself saw.
            log.info(decode(-6173, -29721) +
                    (revisionCount - 1) +
                    decode(-6145, 189) + parser.getRevisionCount());

            log.info(decode(-6158, -14865));


            monitor.update(decode(-6208, -20648));
            // Collected only after parsing ends, so getRevisionTimes stays null while the parse
            // runs and after any failed parse.
            revisionTimes = collector.getRevisionTimes();

            log.info(decode(-6152, 29649));

            finishLoad();

        } catch (FileNotFoundException e) {
            throw new ServiceException(decode(-6178, 2430) + dumpFile, e);
        } catch (DumpParseException e) {
            throw new ServiceException(decode(-6160, -21634) + dumpFile, e);
        } catch (DumpStreamException e) {
            throw new ServiceException(decode(-6160, -21634) + dumpFile, e);
        } catch(DumpHeaderException e) {
            throw new ServiceException(decode(-6187, 6740) + dumpFile +
                    decode(-6168, -12877), e);
        } catch (IOException e) {
            throw new ServiceException(decode(-6186, 28989) + dumpFile, e);
        } finally {
            // Closes whichever stream was opened last; a close failure is only logged, so it never
            // hides the exception from the try block.
            try {
                if(in != null) {
                    in.close();
                }
            } catch (IOException e) {
                log.error(decode(-6153, 7100));
            }
        }
    }

    /**
     * Same shape as loadDumpFile, but the bytes come from a LogStream over the native functions,
     * and stream errors are read from the stream after parsing instead of arriving as exceptions.
     */
    public void loadDumpStream(String url, final DateTime lastDate,
                              final ProgressMonitor monitor,
                              final long firstRevision) throws ServiceException, InvalidRangeException, CancelledException, DumpLoadException, UrlException, AccessException, RepositoryAccessException, LogException {
        log.info(decode(-6192, -31060));

        reset();
        LogStream in = null;
        // tells a finished load from a failed one when closing the stream
        boolean completed = false;
        try {
            tree = new RevisionTree();

            DumpStreamParser parser = new DumpStreamParser();
            RevisionCollector collector = new RevisionCollector(
                    new StreamRevisionListener(this, monitor,
                            lastDate, firstRevision),
                    firstRevision);

            in = new LogStream(createNativeFunctions(), monitor, url);
            // A buffer of one million bytes sits between the parser and the native stream, the
            // same size the file path uses.
            final BufferedInputStream bufferedIn = new BufferedInputStream(in, 1000 * 1000);

            // The inner try closes the stream, and the outer try maps parse and stream exceptions,
            // including those thrown from the block below, to ServiceException.
            try {
                parser.parse(bufferedIn, collector, false, true,
                        new StreamNotifier(this, monitor));
                log.info(decode(-6176, 3496) +
                (revisionCount - 1) + decode(-6185, -27626));

                log.info(decode(-6183, -30539));
                monitor.update(decode(-6181, 30423));
                revisionTimes = collector.getRevisionTimes();

                // Parsing can end without an exception even when the stream stopped early, so
                // success is checked on the stream afterwards.
                if(in.isSuccessful()) {
                    log.info(decode(-6165, -11206));
                } else {
                    log.error(decode(-6151, -28315));

                    Throwable throwable = in.getError();
                    // A ClientException is reported and the load still finishes with the revisions
                    // already parsed; any other stream error is rethrown and becomes a
                    // ServiceException at the outer catch.
                    if(throwable instanceof ClientException) {
                        ErrorReporter.report(decode(-6150, -7062), (ClientException) throwable, url);
                    } else {
                    throw new DumpParseException(in.getError().getMessage(), in.getError());
                    }
                }

                log.info(decode(-6166, 13666));

                finishLoad();
                // Set only after finishLoad, so the close-failure message below tells a finished
                // load from one that failed partway.
                completed = true;

            } finally {
                try {
                    if(in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    log.error(completed ? decode(-6153, 7100) : decode(-6167, -32461));
                }
            }

        } catch (DumpParseException e) {
            throw new ServiceException(decode(-6155, -22297) + url, e);
        } catch (DumpStreamException e) {
            throw new ServiceException(decode(-6160, -21634) + url, e);
        }
    }

    /**
     * Equal values pass: a firstRevision equal to the head revision loads just that one revision.
     */
    private void checkRange(long lastRevision, long firstRevision) throws InvalidRangeException {
        if(firstRevision > lastRevision) {
            throw new InvalidRangeException(decode(-6202, -15604) + firstRevision + decode(-6179, -18523));
        }
    }

    /**
     * Reads the whole save file into memory, parses it into records and builds the tree directly;
     * unlike the other load methods it does not call finishLoad.
     */
    @SuppressWarnings({"deprecation"})
    public void loadFromFile(String saveFile) throws ServiceException {
        reset();

        try {
            String text = FileUtils.readFile(saveFile);
            Map<Integer, DumpRecord> records = parseRecords(text);
            tree = buildTree(records);

        } catch (IOException e) {
            throw new ServiceException(decode(-6177, -22669) + saveFile, e);
        } catch (RecordParseException e) {
            throw new ServiceException(decode(-6206, 28757) + saveFile, e);
        }

    }

    /**
     * Each line holds a path, then a separator, then a metadata field list; fewer than ten
     * metadata fields throws ArrayIndexOutOfBoundsException.
     */
    private static Map<Integer, DumpRecord> parseRecords(String text) throws RecordParseException {
        BufferedReader reader = new BufferedReader(new StringReader(text));
        String line;
        // A TreeMap keeps the records sorted by revision, so buildTree visits them in ascending
        // order; a second record with the same revision replaces the first.
        Map<Integer, DumpRecord> records = new TreeMap<Integer, DumpRecord>();
        try {
            while((line = reader.readLine()) != null) {
                int pathEnd = line.indexOf("");
                String path = line.substring(0, pathEnd);
                String meta = line.substring(pathEnd + 1);

                String[] items = meta.split("");


                final String mode = items[0];
                final String sRevision = items[1];
                final String timestamp = items[2];
                final String parentRevision = items[3];
                final String kind = items[4];
                final String copied = items[5];
                final String moved = items[6];
                final String checksum = items[7];
                final String merged = items[8];
                final String sMergeSource = items[9];
                // The constructor takes the revision first and the path second, an order different
                // from the fields in the line.
                final DumpRecord record = new DumpRecord(sRevision, path, mode, timestamp,
                        parentRevision, kind, copied, moved, checksum, merged, sMergeSource);
                records.put(record.getRevision(), record);
            }
        } catch (IOException e) {
            //shouldn't be possible
        }

        return records;
    }

    /**
     * Builds nodes in one pass in ascending revision order; bridge maps each revision to its node,
     * so a record can refer only to its own or earlier revisions.
     */
    private static RevisionTree buildTree(Map<Integer, DumpRecord> records) throws RecordParseException {

        Map<Integer, RevisionNode> bridge = new HashMap<Integer, RevisionNode>();
        RevisionNode root = null;
        long lastTimestamp = 0;

        for(DumpRecord record: records.values()) {
            // A missing parent is not an error: the node is created with a null parent and
            // attached to nothing.
            final RevisionNode parent = bridge.get(record.getParentRevision());
            RevisionNode copySource = null;
            RevisionLink mergeLink = null;
            // Only records with a previous revision get a copy source and a merge link; a missing
            // copy source is accepted as null, but a missing merge source is rejected.
            if(record.getPrevRevision() != null) {
                copySource = bridge.get(record.getPrevRevision());

                final RevisionNode mergeSource = bridge.get(record.getCopyRevision());
                if(mergeSource == null) {
                    throw new RecordParseException(decode(-6201, 14269) + record.getCopyRevision());
                }
                // The link target is left null here and filled in below, once this node is in
                // bridge.
                mergeLink = new RevisionLink(mergeSource, null, record.getCopyPath(), record.getMode());
            }

            // Keeps the largest timestamp seen, passed to the tree as its last time.
            long timestamp = record.getTimestamp();
            if(timestamp > lastTimestamp) {
                lastTimestamp = timestamp;
            }

            RevisionNode node = new RevisionNode(record.getRevision(), record.getName(),
                    parent, timestamp,
                    record.getMode(), record.getChecksum(),
                    copySource, record.getCopyPath(),
                    mergeLink, record.getKind());

            // Registered before the merge-target lookup, so a record whose merge source is its own
            // revision still resolves.
            bridge.put(node.getRevision(), node);

            if(mergeLink != null) {
                RevisionNode target = bridge.get(record.getMergeSource());
                if(target == null) {
                    throw new RecordParseException(decode(-6163, -29109) +
                            record.getMergeSource());
                }
                mergeLink.setTarget(target);
            }

            if(parent != null) {
                parent.addChild(node);
            }
            if(copySource != null) {
                copySource.addCopy(node);
            }

            // If several records are of kind ROOT the last one wins; if none is, the tree is built
            // with a null root.
            if(record.getKind() == NodeKind.ROOT) {
                root = node;
            }
        }

        return new RevisionTree(root, lastTimestamp);
    }

    /**
     * Skipped entirely if either argument is null; the local lastDate shadows the field of the
     * same name and holds the end revision's time.
     */
    private void checkDate(DateTime startDate, TimeHolder endRevision) throws InvalidRangeException {
        if(startDate != null && endRevision != null) {
            DateTime lastDate = endRevision.getTime();
            final DateTime now = new DateTime();
            // For example, a start date of tomorrow fails this first check; a start date earlier
            // than the end revision's time fails the second; an end revision time later than now
            // fails the third.
            if(now.isBefore(startDate)) {
                throw new InvalidRangeException(decode(-6175, 9761),
                                false, true, false);
            }

            if(startDate.isBefore(lastDate)) {
                throw new InvalidRangeException(decode(-6159, 18968),
                                false, true, false);
            }

            if(now.isBefore(lastDate)) {
                throw new InvalidRangeException(decode(-6161, -23080),
                                false, true, false);
            }
        }

    }

    /**
     * Picks a prepared tree from RepositoryFactory by selectValue and finishes it; any other value
     * throws ServiceException after reset() has already cleared the previous state.
     */
    public void selectRepository(String selectValue) throws ServiceException {
        reset();

        if(selectValue.equals("")) {
            tree = RepositoryFactory.forLocal();
        } else if(selectValue.equals("")){
            tree = RepositoryFactory.forRemote();
        } else {
            throw new ServiceException(decode(-6170, -15468) + selectValue +
                    decode(-6199, 32486));
        }
        finishLoad();
    }

    /**
     * The first element is true when the given URL is the repository root itself; the second
     * element is the root URL as text.
     */
    public Pair<Boolean, String> isRepositoryRoot(String url) throws ServiceException, UrlException, AccessException, RepositoryAccessException, CancelledException, InvalidRangeException, LogException {
        try {
            ISVNInfo info = client.getInfo(new SVNUrl(url));

            SVNUrl root = info.getRepository();
            SVNUrl ruUrl = info.getUrl();

            return new Pair<Boolean, String>(root.equals(ruUrl), root.toString());
        } catch (SVNClientException e) {
            ErrorReporter.report(decode(-6184, 29753), e, url);
            // A Subversion error is reported and null is returned instead of a pair, so callers
            // have to handle a null result.
            return null;
        } catch (MalformedURLException e) {
            log.info(decode(-6174, 3441) + url + "\n" + e.getMessage());
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Returns null when the header is accepted and a reason string otherwise; only the first line
     * is read.
     */
    public String detectDumpFormat(String dumpFile) throws FileNotFoundException, IOException {
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(dumpFile));
            final String firstLine = reader.readLine();
            // An empty file has no first line and is rejected with its own message.
            if(firstLine == null) {
                return decode(-6172, -10085);
            } else if(firstLine.startsWith(decode(-6169, 11285))) {
                // A first line with the expected prefix must end in version digit 3 or 2; for
                // example, a line ending in 3 returns null, while one ending in 4 returns the
                // version message.
                final char lastChar = firstLine.charAt(firstLine.length() - 1);
                if(lastChar != '3' && lastChar != '2') {
                    return decode(-6148, -18877);
                }
            } else {
                return decode(-6156, -29586);
            }
            return null;
        } finally {
            // Closed in finally so the reader is released on every return path and when readLine
            // throws.
            if(reader != null) {
                reader.close();
            }
        }
    }

    public int getRevisionCount() {
        return revisionCount;
    }

    /**
     * Returns -1 before any revision has been counted, since revisionCount starts at 0.
     */
    public int getLastRevisionIndex() {
        return revisionCount - 1;
    }

    /**
     * Registers the JavaHL factory only when the requested client type is not yet available,
     * creates the adapter, logs the native library version and adds a credentials callback.
     */
    @SuppressWarnings({"deprecation"})
    public void initClient() throws SetupException {
        if(!SVNClientAdapterFactory.isSVNClientAvailable(decode(-6191, 5081))) {
            // Set up the Factories
            try {
                JhlClientAdapterFactory.setup();
            } catch (SVNClientException e) {
                throw new SetupException(decode(-6189, -23836), e);
            }
        }

		// now we can create the client
		try {
			client = SVNClientAdapterFactory.createSVNClient(decode(-6203, 27889));
			if(client == null) {
	            // The factory can return null instead of throwing, so a null client is turned into
	            // a SetupException here.
	            throw new SetupException(decode(-6147, 7779));
	        }
		} catch (SVNClientException e) {
            // passed on unchanged, although not declared
            throw SvnToolServiceImpl.<RuntimeException>rethrowUnchecked(e);
		}
        // The native version string is only available from the JavaHL adapter, so other adapter
        // types skip this log line.
        if(client instanceof JhlClientAdapter) {
            final JhlClientAdapter jhlClientAdapter = (JhlClientAdapter) client;
            final String s = jhlClientAdapter.getNativeLibraryVersionString();
            log.info(decode(-6180, -10302) + s);
        }
        CredentialsCallback credentialsCallback =
                new CredentialsCallback();
        client.addPasswordCallback(credentialsCallback);
	}

    /**
     * Null after reset() and after fetchLog; only the two dump loads set it, once parsing has
     * finished.
     */
    public TIntLongHashMap getRevisionTimes() {
        return revisionTimes;
    }

    /**
     * Each call makes its own CredentialsCallback and prompt, so instances created here share no
     * credential state with the client field.
     */
    public GartetroNativeFunctions createNativeFunctions() {
        final CredentialsCallback credentialsCbk = new CredentialsCallback();
        GartetroNativeFunctions nativeFunctions = new GartetroNativeFunctions();
        nativeFunctions.setPrompt(new JhlPromptUserPassword(credentialsCbk));
        return nativeFunctions;
    }

    /**
     * The caller owns the returned client and releases it with dispose(), as fetchLog does in its
     * finally block.
     */
    public SVNClient createSvnClient() {
        CredentialsCallback credentialsCbk = new CredentialsCallback();
        SVNClient cClient = new SVNClient();
        cClient.setPrompt(new JhlPromptUserPassword(credentialsCbk));
        return cClient;
    }

    public int[] getRevisionIdArray() {
        return revisionIds.toArray();
    }

    /**
     * Returns the live set itself, so changes made by the caller show up in this instance until
     * the next reset() replaces it.
     */
    public TIntHashSet getRevisionIdSet() {
        return revisionIds;
    }

    /**
     * Ignores null dates and dates at the epoch; any other date is added to the index, and a date
     * earlier than the previous one marks the index as out of order.
     */
    private void recordDate(long revision, TimeHolder endRevision) {
        final DateTime date = endRevision.getTime();
        if(date != null && date.getMillis() != 0) {
            // For example, dates of 10:00 then 09:00 set outOfOrder; only the first such case is
            // logged, and the flag stays set until reset().
            if(date.isBefore(lastDate)) {
                if(!outOfOrder) {
                    log.info(decode(-6162, -11386));
                }
                outOfOrder = true;
            }
            // Updated even when the order breaks, so each date is compared only with the one
            // recorded just before it.
            lastDate = date;
            // The index keys are int, so a revision above Integer.MAX_VALUE cannot be stored and
            // throws instead of being truncated.
            if(revision > Integer.MAX_VALUE) {
                throw new RuntimeException(decode(-6182, 12462));
            }
            // A repeated revision replaces its date but keeps its original position in the
            // LinkedHashMap.
            dateIndex.put((int) revision, date);
        }
    }

    /**
     * Scans the index in insertion order and returns the last revision whose date is not after the
     * given one; that relies on ascending dates, hence the refusal when outOfOrder is set.
     */
    public int findRevisionAt(DateTime date) {
        if(outOfOrder) {
            throw new RuntimeException(decode(-6200, 31419));
        }
        // Stays 0 when the index is empty or the first date is already after the query; with r1 at
        // 10:00, r2 at 11:00, r3 at 12:00, a query at 11:30 returns 2 and one at 09:00 returns 0.
        Integer lastRevision = 0;
        for(Map.Entry<Integer, DateTime> revisionDate: dateIndex.entrySet()) {
            if(revisionDate.getValue().isAfter(date)) {
                break;
            }
            lastRevision = revisionDate.getKey();
        }

        return lastRevision;
    }

    /**
     * Returns null for a revision with no recorded date, including those skipped by recordDate for
     * a null or epoch date.
     */
    public DateTime getDateOf(Integer revision) {
        return dateIndex.get(revision);
    }

    public boolean isOutOfOrder() {
        return outOfOrder;
    }

    /**
     * Needs tree to be set; every caller assigns it before getting here.
     */
    private void finishLoad() {
        log.info(decode(-6204, 22549) + TreeState.getSummary());
        tree.finish();
    }

    /**
     * These package-level accessors give helper objects in the package read and write access to
     * this instance's private state and checks.
     */
    static Logger getLogger() {
        return log;
    }

    static TIntHashSet revisionIdsOf(SvnToolServiceImpl instance) {
        return instance.revisionIds;
    }

    static void checkDateOf(SvnToolServiceImpl instance, DateTime lastDate, TimeHolder endRevision) throws InvalidRangeException {
        instance.checkDate(lastDate, endRevision);
    }


    static void recordDateOf(SvnToolServiceImpl instance, long revision, TimeHolder endRevision) {
        instance.recordDate(revision, endRevision);
    }

    static RevisionTree treeOf(SvnToolServiceImpl instance) {
        return instance.tree;
    }

    static int revisionCountOf(SvnToolServiceImpl instance) {
        return instance.revisionCount;
    }

    /**
     * The only writer of revisionCount besides the constructor and reset(), so getRevisionCount
     * and getLastRevisionIndex report whatever was last set here.
     */
    static void setRevisionCountOf(SvnToolServiceImpl instance, int value) {
        instance.revisionCount = value;
    }


    static void checkRangeOf(SvnToolServiceImpl instance, long lastRevision, long firstRevision) throws InvalidRangeException {
        instance.checkRange(lastRevision, firstRevision);
    }

    /**
     * Static, so it changes the setting for every instance; the constructor reads it only at
     * construction time.
     */
    public static void setHeadless(boolean headless) {
        SvnToolServiceImpl.headless = headless;
    }

    public static boolean isHeadless() {
        return headless;
    }

    public static boolean isUiEnabled() {
        return !isHeadless();
    }

    public static void setArgs(String[] args) {
        SvnToolServiceImpl.args = args;
    }

    public static String[]getArgs() {
        return args;
    }

    /**
     * Throws the given exception unchanged, without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original checked exception
        // leaves unchanged, and the RuntimeException return type lets callers write throw in front
        // of the call.
        throw (T) thrown;
    }

    /**
     * Per-position key used while building the encoded string table.
     */
    private static int chunkKey(int position) {
        // Called only with index modulo 7, so positions 0 to 6 are used, and 6 falls to the
        // default.
        switch (position) {
            case 0: return 28;
            case 1: return 8;
            case 2: return 89;
            case 3: return 33;
            case 4: return 121;
            case 5: return 95;
            default: return 44;
        }
    }

    /**
     * Decodes the string with the given id from the string table, caching the result.
     */
    private static String decode(int id, int seed) {
        // Maps the id to a table slot by XOR with a constant and keeping the low 16 bits; for
        // example, id -6205 is 0xFFFFE7C3, which gives slot 0x33, that is 51, and id -6146 gives
        // slot 14.
        int slot = (id ^ 0xffffe7f0) & 0xffff;
        // Each slot is decoded once; later calls return the cached string, and the seed is then no
        // longer used.
        if (DECODED_STRINGS[slot] == null) {
            char[] chars = ENCODED_STRINGS[slot].toCharArray();
            // The low byte of the first encoded character selects an entry from tableKey, which
            // both running keys are offset by.
            int key = tableKey(chars[0] & 0xff);
            // The low byte of the seed minus that entry, wrapped into 0 to 255; for example, a
            // seed low byte of 189 and an entry of 200 give -11, which becomes 245.
            int evenKey = (seed & 0xff) - key;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // Same derivation from the second byte of the seed, used for characters at odd
            // positions.
            int oddKey = ((seed & 0xffff) >>> 8) - key;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions use separate keys; after each character, its key is rotated
            // right by three bits within eight bits and XORed with the decoded character, so every
            // key depends on the characters decoded before it at that parity.
            for (int index = 0; index < chars.length; index++) {
                if (index % 2 == 0) {
                    chars[index] = (char) (chars[index] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[index]) & 0xff;
                } else {
                    chars[index] = (char) (chars[index] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[index]) & 0xff;
                }
            }
            // Interned before caching, so equal decoded texts share one instance across slots.
            DECODED_STRINGS[slot] = new String(chars).intern();
        }
        return DECODED_STRINGS[slot];
    }

    /**
     * Substitution table used by {@link #decode(int, int)}.
     */
    private static int tableKey(int index) {
        // The index comes from a character's low byte, so it ranges from 0 to 255, and 255 falls
        // to the default.
        switch (index) {
            case 0: return 210;
            case 1: return 131;
            case 2: return 219;
            case 3: return 235;
            case 4: return 54;
            case 5: return 213;
            case 6: return 185;
            case 7: return 90;
            case 8: return 228;
            case 9: return 189;
            case 10: return 20;
            case 11: return 49;
            case 12: return 182;
            case 13: return 59;
            case 14: return 78;
            case 15: return 155;
            case 16: return 121;
            case 17: return 175;
            case 18: return 167;
            case 19: return 88;
            case 20: return 134;
            case 21: return 140;
            case 22: return 152;
            case 23: return 106;
            case 24: return 133;
            case 25: return 25;
            case 26: return 157;
            case 27: return 144;
            case 28: return 53;
            case 29: return 52;
            case 30: return 34;
            case 31: return 126;
            case 32: return 98;
            case 33: return 154;
            case 34: return 114;
            case 35: return 26;
            case 36: return 137;
            case 37: return 142;
            case 38: return 21;
            case 39: return 237;
            case 40: return 184;
            case 41: return 45;
            case 42: return 92;
            case 43: return 66;
            case 44: return 202;
            case 45: return 119;
            case 46: return 251;
            case 47: return 200;
            case 48: return 163;
            case 49: return 32;
            case 50: return 82;
            case 51: return 110;
            case 52: return 15;
            case 53: return 61;
            case 54: return 192;
            case 55: return 230;
            case 56: return 234;
            case 57: return 37;
            case 58: return 239;
            case 59: return 27;
            case 60: return 125;
            case 61: return 17;
            case 62: return 101;
            case 63: return 43;
            case 64: return 212;
            case 65: return 153;
            case 66: return 169;
            case 67: return 224;
            case 68: return 9;
            case 69: return 216;
            case 70: return 173;
            case 71: return 208;
            case 72: return 19;
            case 73: return 145;
            case 74: return 96;
            case 75: return 171;
            case 76: return 249;
            case 77: return 102;
            case 78: return 143;
            case 79: return 112;
            case 80: return 44;
            case 81: return 217;
            case 82: return 190;
            case 83: return 67;
            case 84: return 252;
            case 85: return 46;
            case 86: return 48;
            case 87: return 72;
            case 88: return 24;
            case 89: return 188;
            case 90: return 150;
            case 91: return 196;
            case 92: return 105;
            case 93: return 243;
            case 94: return 199;
            case 95: return 6;
            case 96: return 128;
            case 97: return 118;
            case 98: return 156;
            case 99: return 76;
            case 100: return 50;
            case 101: return 29;
            case 102: return 23;
            case 103: return 166;
            case 104: return 62;
            case 105: return 242;
            case 106: return 100;
            case 107: return 109;
            case 108: return 38;
            case 109: return 151;
            case 110: return 241;
            case 111: return 89;
            case 112: return 39;
            case 113: return 70;
            case 114: return 165;
            case 115: return 201;
            case 116: return 180;
            case 117: return 1;
            case 118: return 129;
            case 119: return 2;
            case 120: return 183;
            case 121: return 225;
            case 122: return 33;
            case 123: return 64;
            case 124: return 94;
            case 125: return 113;
            case 126: return 221;
            case 127: return 174;
            case 128: return 85;
            case 129: return 3;
            case 130: return 218;
            case 131: return 93;
            case 132: return 56;
            case 133: return 13;
            case 134: return 179;
            case 135: return 138;
            case 136: return 120;
            case 137: return 60;
            case 138: return 108;
            case 139: return 149;
            case 140: return 123;
            case 141: return 84;
            case 142: return 177;
            case 143: return 197;
            case 144: return 86;
            case 145: return 229;
            case 146: return 11;
            case 147: return 77;
            case 148: return 7;
            case 149: return 130;
            case 150: return 97;
            case 151: return 81;
            case 152: return 4;
            case 153: return 227;
            case 154: return 231;
            case 155: return 247;
            case 156: return 104;
            case 157: return 168;
            case 158: return 75;
            case 159: return 240;
            case 160: return 244;
            case 161: return 63;
            case 162: return 65;
            case 163: return 139;
            case 164: return 36;
            case 165: return 117;
            case 166: return 132;
            case 167: return 236;
            case 168: return 164;
            case 169: return 136;
            case 170: return 214;
            case 171: return 232;
            case 172: return 159;
            case 173: return 68;
            case 174: return 246;
            case 175: return 146;
            case 176: return 71;
            case 177: return 69;
            case 178: return 127;
            case 179: return 215;
            case 180: return 147;
            case 181: return 161;
            case 182: return 181;
            case 183: return 35;
            case 184: return 87;
            case 185: return 220;
            case 186: return 12;
            case 187: return 204;
            case 188: return 191;
            case 189: return 31;
            case 190: return 148;
            case 191: return 79;
            case 192: return 238;
            case 193: return 8;
            case 194: return 5;
            case 195: return 47;
            case 196: return 193;
            case 197: return 186;
            case 198: return 80;
            case 199: return 223;
            case 200: return 0;
            case 201: return 40;
            case 202: return 103;
            case 203: return 254;
            case 204: return 14;
            case 205: return 74;
            case 206: return 30;
            case 207: return 22;
            case 208: return 162;
            case 209: return 158;
            case 210: return 194;
            case 211: return 233;
            case 212: return 91;
            case 213: return 160;
            case 214: return 250;
            case 215: return 55;
            case 216: return 57;
            case 217: return 141;
            case 218: return 248;
            case 219: return 122;
            case 220: return 222;
            case 221: return 28;
            case 222: return 253;
            case 223: return 83;
            case 224: return 176;
            case 225: return 245;
            case 226: return 18;
            case 227: return 115;
            case 228: return 206;
            case 229: return 198;
            case 230: return 187;
            case 231: return 207;
            case 232: return 255;
            case 233: return 209;
            case 234: return 205;
            case 235: return 226;
            case 236: return 99;
            case 237: return 111;
            case 238: return 95;
            case 239: return 16;
            case 240: return 124;
            case 241: return 58;
            case 242: return 73;
            case 243: return 211;
            case 244: return 107;
            case 245: return 10;
            case 246: return 172;
            case 247: return 203;
            case 248: return 170;
            case 249: return 116;
            case 250: return 41;
            case 251: return 51;
            case 252: return 42;
            case 253: return 195;
            case 254: return 135;
            default: return 178;
        }
    }
}
