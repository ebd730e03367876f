/*
 * DS-System stand-in: the backup server that can't be had here, as a small working program. It
 * speaks the ds.api protocol (through the ds.api replacement beside it) on a loopback port, keeps
 * what it is sent in memory and answers each request from that state: login handshake, versions,
 * key escrow, client info, quotas, restore capacity (never a recovery licence), location
 * tracing, remote wipe, events, and backup, restore, delete and sync of the streams it holds.
 *
 * Start: java -cp target/classes dssystem.DSSystem port=4411 account=1001 privateKey=... accountKey=...
 * (the other settings are the fields of Settings, given as name=value). Tests start it in-process
 * on a free port with new DSSystem(settings).start(0).
 */
package dssystem;

import ds.api.*;
import ds.api.abstractapi.DS_Api;
import ds.api.abstractapi.DS_ApiHeader;
import ds.api.abstractapi.DS_ApiManager;
import ds.api.abstractapi.DS_ApiOperation;
import ds.api.abstractapi.DS_ApiRequest;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_RequestListener;
import ds.api.abstractapi.StaticSelectable;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DSSystem implements Closeable
{
   /** The stand-in's settings, each also a name=value argument of main. */
   public static class Settings
   {
      public String account = "1001";
      public String privateKey = "";
      public String accountKey = "";
      public String systemVersion = "5.3.0";
      public String minClientVersion = "1.0.0";
      public long clientQuota = 1L << 30;
      public long customerQuota = 10L << 30;
      /** Key escrow options: 1 when the system escrows client keys. */
      public long escrow = 1;
      /** Location tracing: 1 on. */
      public int trace = 0;
      public long traceInterval = 600;
      /** The remote wipe order: command flags and status. */
      public int wipeCommand = 0;
      public int wipeStatus = 0;
   }
   
   // Values shared with the client's protocol.
   static final int ENC_OLD_AES128 = 1, ENC_AES128_IV = 5;
   static final long NEED_CLIENT_INFO = 0x0100, NEED_CLUSTER_INFO = 0x0200;
   static final long PRIVKEY_ESCROWED = 0x04, ACCKEY_ESCROWED = 0x08;
   static final long STATUS_BAD_KEY = -1072692956L;
   static final int STREAM_HEADER = 36;
   
   /** An event that a client reported with Complete. */
   public static class Event
   {
      public Date time;
      public int type, category, error, exLong, systemId;
      public String text;
   }
   
   /** What the stand-in knows of a client. */
   public static class Client
   {
      public String number;
      public String contact;
      public Map<Integer, String> info = new HashMap<Integer, String>();
      public String cluster;
   }
   
   /** One stored generation of a file: its backup stream and what a sync lists of it. */
   public static class Generation
   {
      public String fileName;
      public byte[] stream, encIV, signature;
      public long writeTime;
   }
   
   /** A backup dir: its name and its files' generations by file id and generation id. */
   public static class Dir
   {
      public String name;
      public TreeMap<Long, TreeMap<Integer, Generation>> files = new TreeMap<Long, TreeMap<Integer, Generation>>();
   }
   
   public final Settings settings;
   public final Map<String, Client> clients = new HashMap<String, Client>();
   public final TreeMap<Long, Dir> dirs = new TreeMap<Long, Dir>();
   public final List<Event> events = new ArrayList<Event>();
   public final List<Integer> activityStatuses = new ArrayList<Integer>();
   public final List<RestoreReason_List> restoreReasons = new ArrayList<RestoreReason_List>();
   public final List<BoxGeoLocInfo_List> locations = new ArrayList<BoxGeoLocInfo_List>();
   public String escrowedPrivateKey, escrowedAccountKey;
   public long restoredAmount = 0;
   public Date lastBackup;
   private long escrowOption;
   private int nextClient = 1;
   private int nextSystemId = 1;
   private ServerSocket server;
   private final List<Socket> sockets = new ArrayList<Socket>();
   
   public DSSystem(Settings settings)
   {
      this.settings = settings;
      this.escrowOption = settings.escrow;
   }
   
   public static void main(String[] args) throws Exception
   {
      Settings settings = new Settings();
      int port = 4411;
      for (String arg : args)
      {
         String[] kv = arg.split("=", 2);
         if (kv[0].equals("port"))
         {
            port = Integer.parseInt(kv[1]);
            continue;
         }
         Field f = Settings.class.getField(kv[0]);
         f.set(settings, f.getType() == int.class ? (Object) Integer.parseInt(kv[1])
               : f.getType() == long.class ? (Object) Long.parseLong(kv[1]) : kv[1]);
      }
      DSSystem ds = new DSSystem(settings);
      ds.start(port);
      System.out.println("DS-System stand-in listening on 127.0.0.1:" + ds.getPort());
   }
   
   /** Listens on the loopback port (0 for a free one) and serves each connection. */
   public DSSystem start(int port) throws IOException
   {
      server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
      Thread acceptor = new Thread(() -> {
         try
         {
            while (true)
            {
               Socket socket = server.accept();
               synchronized (sockets)
               {  sockets.add(socket); }
               DS_ApiManager manager = StaticSelectable.createManager(new DS_Communicator(socket), 0);
               manager.addRequestListener(new Session(manager));
            }
         }
         catch (Exception ex)
         {
            // closed
         }
      }, "DS-System stand-in");
      acceptor.start();
      return this;
   }
   
   public int getPort()
   {
      return server.getLocalPort();
   }
   
   @Override
   public void close() throws IOException
   {
      server.close();
      synchronized (sockets)
      {
         for (Socket s : sockets)
            s.close();
      }
   }

   // --- the protocol's shared transforms ---
   
   /** The login's length-keeping transform, as the client's ds-jni applies it. */
   static byte[] psw(byte[] in, boolean encrypt)
   {
      final int[] key = { 0x5A, 0x3C, 0xA5, 0x17, 0xE2, 0x48, 0x9D, 0x61 };
      byte[] out = new byte[in.length];
      for (int i = 0; i < in.length; i++)
      {
         int shift = (7 * i + 13) & 0xFF;
         int b = in[i] & 0xFF;
         out[i] = (byte) (encrypt ? ((b ^ key[i % 8]) + shift) : (((b - shift) & 0xFF) ^ key[i % 8]));
      }
      return out;
   }
   
   /** A key as the client holds it: one byte a character, repeated or cut to 128 bits. */
   static byte[] fitKey(String key)
   {
      StringBuilder b = new StringBuilder();
      while (key.length() > 0 && b.length() < 16)
         b.append(key);
      return b.substring(0, Math.min(16, b.length())).getBytes();
   }
   
   /** The key cookie: MD5 of the AES-CBC encryption (zero IV) of the key under itself. */
   static byte[] keyCookie(String key, int encType) throws Exception
   {
      byte[] k = fitKey(key);
      byte[] input = Arrays.copyOf(k, 32);
      if (encType == ENC_OLD_AES128)
      {
         for (int i = 0; i < k.length; i++)
         {
            int n = k[i] & 1;
            for (int j = 1; j < k.length; j++)
               n ^= (k[i] >> j) & 1;
            k[i] = (byte) (k[i] ^ (n ^ 1));
         }
      }
      Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
      c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(new byte[16]));
      return MessageDigest.getInstance("MD5").digest(c.doFinal(input));
   }
   
   static byte[] reverse(byte[] b)
   {
      byte[] r = new byte[b.length];
      for (int i = 0; i < b.length; i++)
         r[i] = b[b.length - 1 - i];
      return r;
   }
   
   // --- state ---
   
   public synchronized long storedBytes()
   {
      long total = 0;
      for (Dir d : dirs.values())
         for (TreeMap<Integer, Generation> gens : d.files.values())
            for (Generation g : gens.values())
               total += g.stream.length;
      return total;
   }
   
   /** Follows what is stored: its bytes and generation count. */
   public synchronized String sizeCookie()
   {
      int count = 0;
      for (Dir d : dirs.values())
         for (TreeMap<Integer, Generation> gens : d.files.values())
            count += gens.size();
      return storedBytes() + ":" + count;
   }
   
   public synchronized Generation getGeneration(long dirID, long fileID, int genID)
   {
      Dir dir = dirs.get(dirID);
      TreeMap<Integer, Generation> gens = (dir == null) ? null : dir.files.get(fileID);
      return (gens == null) ? null : gens.get(genID);
   }
   
   private static final Map<Integer, Supplier<DS_Api>> APIS = new HashMap<Integer, Supplier<DS_Api>>();
   static
   {
      for (Supplier<DS_Api> s : Arrays.<Supplier<DS_Api>>asList(Api_LoginW::new, Api_Version::new,
            Api_EscrowEncKey::new, Api_DSClientContact::new, Api_DSClientInfo::new,
            Api_RegisterClientCluster::new, Api_ClientQuota::new, Api_CustomerQuota::new,
            Api_RestoreCapacity::new, Api_BoxGeoLocInfo::new, Api_BoxRemoteWipe::new,
            Api_ActivityStatus::new, Api_Complete::new, Api_StartBackup::new, Api_BackupFileW::new,
            Api_BackupSizeCookie::new, Api_RestoreRequest::new, Api_RestoreReqFiles::new,
            Api_RestoreReason::new, Api_SyncDir::new, Api_DeleteRequest::new))
         APIS.put(s.get().getFunction(), s);
   }
   
   /** One client connection: its handshake state and the requests it sends. */
   class Session implements DS_RequestListener
   {
      private final DS_ApiManager manager;
      private int step = 0;
      private int systemTick;
      private Client client;
      private final Map<String, ByteArrayOutputStream> incoming = new HashMap<String, ByteArrayOutputStream>();
      private final List<Long> syncDirs = new ArrayList<Long>();
      
      Session(DS_ApiManager manager)
      {
         this.manager = manager;
      }
      
      @Override
      public int[] getApiNumber()
      {
         return APIS.keySet().stream().mapToInt(Integer::intValue).toArray();
      }
      
      @Override
      public void onReceiveRequest(DS_ApiHeader head, DS_ApiRequest request, DS_Communicator connection)
      {
         DS_Api api = APIS.get(request.function).get();
         try
         {
            api.ReceiveRequest(connection);
            api.ReceiveRequestList(connection);
            boolean answer;
            synchronized (DSSystem.this)
            {
               if (client == null && !(api instanceof Api_LoginW))
                  answer = fail(api, 1, "Not logged in");
               else
                  answer = handle(api, request.operation);
            }
            if (answer)
               manager.SendResponse(api, new DS_ApiOperation(request.operation), head.getSequenceNumber());
            if (api instanceof Api_RestoreReqFiles)
               sendFiles((Api_RestoreReqFiles) api);
            else if (api instanceof Api_SyncDir && request.operation == Api_SyncDir.R_REQUEST.Operation)
               sendSync((Api_SyncDir) api);
         }
         catch (Exception ex)
         {
            System.err.println("DS-System stand-in: function " + request.function + ": " + ex);
         }
      }
      
      private boolean fail(DS_Api api, long status, String text)
      {
         api.Response.flags = 1;
         api.Response.status = status;
         api.Response.ErrorText = text;
         return true;
      }
      
      /** Answers from the state; false when the request gets no response. */
      private boolean handle(DS_Api api, int op) throws Exception
      {
         if (api instanceof Api_LoginW)
            return login((Api_LoginW) api);
         if (api instanceof Api_Version)
         {
            api.ResponseList.add(version("dssys.exe", settings.systemVersion));
            api.ResponseList.add(version("Min. Android DS-Client", settings.minClientVersion));
         }
         else if (api instanceof Api_EscrowEncKey)
         {
            Api_EscrowEncKey a = (Api_EscrowEncKey) api;
            if (op == Api_EscrowEncKey.R_UPDATE.Operation)
            {
               escrowedPrivateKey = a.reqPrivKey;
               escrowedAccountKey = a.reqAccKey;
               escrowOption |= PRIVKEY_ESCROWED | ACCKEY_ESCROWED;
            }
            a.respEscrowOption = escrowOption;
         }
         else if (api instanceof Api_DSClientContact)
            client.contact = ((DSClientContact_List) api.RequestList.get(0)).Description;
         else if (api instanceof Api_DSClientInfo)
         {
            for (Object o : api.RequestList)
               client.info.put(((DSClientInfo_List) o).AttributeID, ((DSClientInfo_List) o).Value);
         }
         else if (api instanceof Api_RegisterClientCluster)
            client.cluster = ((RegisterClientCluster_List) api.RequestList.get(0)).ClusterName;
         else if (api instanceof Api_ClientQuota)
         {
            ClientQuota_List q = new ClientQuota_List();
            q.StorageUsage = storedBytes();
            q.ClientQuota = settings.clientQuota;
            api.ResponseList.add(q);
         }
         else if (api instanceof Api_CustomerQuota)
         {
            if (!settings.account.equals(((Api_CustomerQuota) api).reqAccountNum))
               return fail(api, 1, "Unknown account");
            CustomerQuota_List q = new CustomerQuota_List();
            q.StorageUsage = storedBytes();
            q.CustomerQuota = settings.customerQuota;
            api.ResponseList.add(q);
         }
         else if (api instanceof Api_RestoreCapacity)
         {
            // No recovery licence is ever granted.
            ((Api_RestoreCapacity) api).respRestoreFlag = 0;
            if (op == Api_RestoreCapacity.R_ADD.Operation)
               restoredAmount += ((Api_RestoreCapacity) api).reqSize;
         }
         else if (api instanceof Api_BoxGeoLocInfo)
         {
            if (op == Api_BoxGeoLocInfo.R_UPDATE.Operation)
               for (Object o : api.RequestList)
                  locations.add((BoxGeoLocInfo_List) o);
            else
            {
               BoxGeoLocInfo_List l = new BoxGeoLocInfo_List();
               l.TraceDevice = settings.trace;
               l.Interval = settings.traceInterval;
               api.ResponseList.add(l);
            }
         }
         else if (api instanceof Api_BoxRemoteWipe)
         {
            if (op == Api_BoxRemoteWipe.R_UPDATE.Operation)
               settings.wipeStatus = ((BoxRemoteWipe_List) api.RequestList.get(0)).Status;
            else
            {
               BoxRemoteWipe_List l = new BoxRemoteWipe_List();
               l.Command = settings.wipeCommand;
               l.Status = settings.wipeStatus;
               api.ResponseList.add(l);
            }
         }
         else if (api instanceof Api_ActivityStatus)
            activityStatuses.add(((Api_ActivityStatus) api).reqStatus);
         else if (api instanceof Api_Complete)
         {
            for (Object o : api.RequestList)
               readEvents(((Complete_List) o).FileBuffer);
         }
         else if (api instanceof Api_StartBackup)
            lastBackup = ((Api_StartBackup) api).reqLastBackup;
         else if (api instanceof Api_BackupFileW)
            return backupFile((Api_BackupFileW) api, op);
         else if (api instanceof Api_BackupSizeCookie)
            ((Api_BackupSizeCookie) api).respSizeCookie = sizeCookie();
         else if (api instanceof Api_RestoreReason)
         {
            for (Object o : api.RequestList)
               restoreReasons.add((RestoreReason_List) o);
         }
         else if (api instanceof Api_SyncDir)
         {
            if (dirs.isEmpty())
            {
               fail(api, 7, "The backup set holds nothing");
               api.Response.flags = 7;
               return true;
            }
            if (op == Api_SyncDir.R_REQUESTSYNCTIME.Operation)
            {
               SyncDir_List l = new SyncDir_List();
               l.LastSeen = lastBackup;
               api.ResponseList.add(l);
            }
         }
         else if (api instanceof Api_DeleteRequest && op == Api_DeleteRequest.R_REQUEST.Operation)
            delete((Api_DeleteRequest) api);
         return true;
      }
      
      private Version_List version(String name, String value)
      {
         Version_List v = new Version_List();
         v.Description = name;
         v.Buffer = value;
         return v;
      }
      
      private boolean login(Api_LoginW a) throws Exception
      {
         byte[] info = a.reqAppInfo;
         if (step == 0)
         {
            if (!settings.account.equals(a.reqUserID))
               return fail(a, 1, "Unknown account number " + a.reqUserID);
            int clientTick = ByteBuffer.wrap(psw(reverse(Arrays.copyOf(info, 4)), false)).getInt();
            systemTick = new SecureRandom().nextInt();
            ByteBuffer profile = ByteBuffer.allocate(16);
            profile.put(reverse(psw(ByteBuffer.allocate(4).putInt(systemTick).array(), true)));
            profile.order(ByteOrder.LITTLE_ENDIAN).putInt(clientTick);
            profile.put(reverse(psw(new byte[4], true)));
            profile.putInt(nextSystemId++);
            a.respAppProfile = new String(profile.array(), StandardCharsets.ISO_8859_1);
            a.respUserFlags = 0;
            step = 1;
            return true;
         }
         if (ByteBuffer.wrap(info).order(ByteOrder.LITTLE_ENDIAN).getInt() != systemTick)
            return fail(a, 1, "Handshake out of step");
         byte[] priv = Arrays.copyOfRange(info, 4, 20), acc = Arrays.copyOfRange(info, 20, 36);
         boolean keysMatch = false;
         for (int type : new int[] { ENC_OLD_AES128, ENC_AES128_IV })
            keysMatch |= Arrays.equals(priv, keyCookie(settings.privateKey, type))
                  && Arrays.equals(acc, keyCookie(settings.accountKey, type));
         if (!keysMatch)
            return fail(a, STATUS_BAD_KEY, "The encryption keys do not match");
         client = clients.get(a.reqPassword);
         a.respAppProfile = "";
         a.respUserFlags = 0;
         if (client == null)
         {
            client = new Client();
            client.number = String.valueOf(nextClient++);
            clients.put(client.number, client);
            a.respAppProfile = new String(psw(client.number.getBytes(), true), StandardCharsets.ISO_8859_1);
         }
         if (client.info.isEmpty())
            a.respUserFlags |= NEED_CLIENT_INFO;
         if (client.cluster == null)
            a.respUserFlags |= NEED_CLUSTER_INFO;
         return true;
      }
      
      private void readEvents(byte[] buffer)
      {
         ByteBuffer buf = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
         int count = buf.getShort();
         for (int i = 0; i < count; i++)
         {
            Event e = new Event();
            e.time = new Date(buf.getInt() * 1000L);
            e.type = buf.getShort();
            e.category = buf.getShort();
            e.error = buf.getInt();
            e.exLong = buf.getInt();
            int titleSize = buf.getShort();
            buf.position(buf.position() + titleSize);
            byte[] text = new byte[buf.getShort()];
            buf.get(text);
            e.text = new String(text, StandardCharsets.UTF_16LE);
            e.systemId = buf.getInt();
            events.add(e);
         }
      }
      
      private boolean backupFile(Api_BackupFileW a, int op)
      {
         if (op == Api_BackupFileW.R_REQUESTDIR.Operation)
         {
            dirs.computeIfAbsent(a.reqDirID, id -> new Dir()).name = a.reqDirName;
            return true;
         }
         String key = a.reqDirID + "/" + a.reqFileID + "/" + a.reqGenID;
         ByteArrayOutputStream stream = incoming.computeIfAbsent(key, k -> new ByteArrayOutputStream());
         for (Object o : a.RequestList)
            stream.write(((BackupFileW_List) o).FileBuffer, 0, ((BackupFileW_List) o).FileBuffer.length);
         if (op != Api_BackupFileW.R_CLOSE.Operation)
            return false;
         incoming.remove(key);
         Dir dir = dirs.get(a.reqDirID);
         if (dir == null || stream.size() != a.reqStreamSize)
            return fail(a, 1, "The backup stream did not arrive whole");
         Generation g = new Generation();
         g.fileName = a.reqFileName;
         g.stream = stream.toByteArray();
         g.encIV = a.reqEncIV;
         g.signature = a.reqSignature;
         g.writeTime = a.reqWriteTime;
         dir.files.computeIfAbsent(a.reqFileID, id -> new TreeMap<Integer, Generation>()).put(a.reqGenID, g);
         return true;
      }
      
      private void delete(Api_DeleteRequest a)
      {
         if (a.RequestList.isEmpty())
         {
            if (a.reqDirID == 0)
               dirs.clear();
            else
               dirs.remove(a.reqDirID);
            return;
         }
         Dir dir = dirs.get(a.reqDirID);
         if (dir == null)
            return;
         for (Object o : a.RequestList)
         {
            DeleteRequest_List l = (DeleteRequest_List) o;
            TreeMap<Integer, Generation> gens = dir.files.get(l.FileID);
            if (gens != null && gens.remove(l.GenID) != null && gens.isEmpty())
               dir.files.remove(l.FileID);
         }
         if (dir.files.isEmpty())
            dirs.remove(a.reqDirID);
      }
      
      /** Sends each asked-for file's stream as 480 requests, or R_CANCEL when it isn't held. */
      private void sendFiles(Api_RestoreReqFiles a) throws Exception
      {
         for (Object o : a.RequestList)
         {
            RestoreReqFiles_List l = (RestoreReqFiles_List) o;
            Generation g = getGeneration(a.reqDirIDReq, l.FileID, l.BackupType);
            Api_BackupFileW out = new Api_BackupFileW();
            out.reqDirID = a.reqDirIDReq;
            out.reqFileID = l.FileID;
            out.reqGenID = l.BackupType;
            if (g == null)
            {
               send(out, Api_BackupFileW.R_CANCEL);
               continue;
            }
            out.reqStreamSize = g.stream.length;
            int blocks = Math.max(1, (g.stream.length + 31999) / 32000);
            for (int i = 0; i < blocks; i++)
            {
               BackupFileW_List block = new BackupFileW_List();
               block.FileBuffer = Arrays.copyOfRange(g.stream, i * 32000, Math.min(g.stream.length, (i + 1) * 32000));
               out.RequestList.clear();
               out.RequestList.add(block);
               send(out, i == 0 ? Api_BackupFileW.R_REQUEST
                     : i == blocks - 1 ? Api_BackupFileW.R_CLOSE : Api_BackupFileW.R_ADD);
            }
         }
      }
      
      /** After the first R_REQUEST the dirs as 214 requests; after the second each dir's records. */
      private void sendSync(Api_SyncDir a) throws Exception
      {
         List<Map.Entry<Long, Dir>> list;
         synchronized (DSSystem.this)
         {
            list = new ArrayList<Map.Entry<Long, Dir>>(dirs.entrySet());
         }
         if (list.isEmpty())
            return;
         if (a.reqReqID != -1)
         {
            syncDirs.clear();
            for (int i = 0; i < list.size(); i++)
            {
               Api_BackupDir out = new Api_BackupDir();
               out.reqDirType = (i == list.size() - 1) ? 3 : 0;
               BackupDir_List d = new BackupDir_List();
               d.DirID = list.get(i).getKey();
               d.DirName = list.get(i).getValue().name;
               out.RequestList.add(d);
               syncDirs.add(d.DirID);
               send(out, Api_BackupDir.R_REQUEST);
            }
            return;
         }
         for (long dirID : syncDirs)
         {
            Api_BackupFileW out = new Api_BackupFileW();
            out.reqDirID = dirID;
            out.reqBackupType = 0x80000000L;
            BackupFileW_List block = new BackupFileW_List();
            block.FileBuffer = records(dirID);
            out.RequestList.add(block);
            send(out, Api_BackupFileW.R_REQUEST);
         }
      }
      
      private byte[] records(long dirID)
      {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         synchronized (DSSystem.this)
         {
            Dir dir = dirs.get(dirID);
            if (dir == null)
               return new byte[0];
            for (Map.Entry<Long, TreeMap<Integer, Generation>> file : dir.files.entrySet())
            {
               for (Map.Entry<Integer, Generation> gen : file.getValue().entrySet())
               {
                  Generation g = gen.getValue();
                  byte[] name = g.fileName.getBytes(StandardCharsets.UTF_16LE);
                  byte[] sig = (g.signature == null) ? new byte[0] : g.signature;
                  int aclLength = ByteBuffer.wrap(g.stream, 8, 4).getInt();
                  byte[] acl = Arrays.copyOfRange(g.stream, STREAM_HEADER, STREAM_HEADER + aclLength);
                  ByteBuffer r = ByteBuffer.allocate(94 + 12 + name.length + sig.length + acl.length)
                        .order(ByteOrder.LITTLE_ENDIAN);
                  r.putInt(file.getKey().intValue()).putInt(0x20).putInt(gen.getKey()).putInt(0x2000);
                  r.putLong(g.stream.length).putLong(g.stream.length).putLong(g.writeTime);
                  r.putInt(gen.getKey()).putInt(0).putInt(0).putInt(0);
                  r.put(Arrays.copyOf(g.encIV == null ? new byte[0] : g.encIV, 16));
                  r.put(Arrays.copyOf(name, 22));
                  r.putInt(name.length).put(name).putInt(sig.length).put(sig).putInt(acl.length).put(acl);
                  bytes.write(r.array(), 0, r.capacity());
               }
            }
         }
         return bytes.toByteArray();
      }
      
      private void send(DS_Api api, DS_ApiOperation op) throws Exception
      {
         manager.removePending(manager.SendRequest(api, op, false));
      }
   }
}
