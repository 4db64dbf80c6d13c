/*
 * Wraps the server's file storage API behind a lazily created singleton. Each method builds an
 * anonymous ServerHttpPacket, chooses its path, method and JSON params for that call, sends it and
 * maps the response into a model Observable. Uploads run in two stages. First
 * MessageContentUploader pushes local content and emits progress; then, once it reports success
 * and the subscription is still live, the files are registered with the server. PRIVATE or
 * CLASSROOM storage selects between user and classroom endpoints for upload, delete, rename,
 * listing and search, while the trash calls post the token in the body instead of the path.
 */
package com.ixravel.logic.facade;

import com.google.gson.JsonArray;
import com.ixravel.CommonUtils;
import com.ixravel.commons.JsonConverter;
import com.ixravel.commons.JsonString;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.network.MessageContentUploader;
import com.ixravel.core.network.WithProgress;
import com.ixravel.core.observable.Observable;
import com.ixravel.core.observable.Subscriber;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.core.packet.HttpRequestPacketException;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.http.packet.parser.FileDescriberParser;
import com.ixravel.logic.http.packet.parser.ListParser;
import com.ixravel.logic.http.request.file.MediaFileRequest;
import com.ixravel.logic.http.request.file.MultiMoveFileRequest;
import com.ixravel.logic.http.request.file.RenameFileRequest;
import com.ixravel.logic.http.request.file.SearchRequest;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.http.response.FileDescriberListResponse;
import com.ixravel.logic.http.response.TrashResponse;
import com.ixravel.logic.http.response.media.MediaListResponse;
import com.ixravel.logic.model.MediaContainerSize;
import com.ixravel.logic.model.media.FileDescriber;
import com.ixravel.logic.model.media.MediaFileRequestWrapper;
import com.ixravel.logic.model.media.OnProgressFileDescriber;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileManagerFacade {

    /**
     * Holder class idiom: the JVM initializes InstanceHolder, and so creates the single
     * FileManagerFacade, on the first getInstance call, and class initialization guarantees one
     * instance across threads.
     */
    private static final class InstanceHolder {
        public static final FileManagerFacade instance = new FileManagerFacade();
    }

    public static FileManagerFacade getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Validation runs at call time, before any Observable is built, so a file request without a
     * media type or url throws straight from this method; folder requests skip both checks.
     * Subscribers first get OnProgressFileDescriber values with a null describer and the
     * uploader's progress, then one with the server's parsed FileDescriber at progress 1.0,
     * followed by the completion or error of the registration request.
     */
    public Observable<OnProgressFileDescriber> uploadMediaFile(MediaFileRequest request) {
        if (!request.isFolder()) {
            if (request.getMediaType() == null)
                throw new IllegalArgumentException("request media type should not null");
            if (StringUtils.isEmpty(request.getUrl()))
                throw new IllegalArgumentException("request url should not null");
        }

        // The wrapper is created once, outside the subscribe lambda, so every subscription uploads
        // through the same wrapper and fillRequest writes into the same request object.
        MediaFileRequestWrapper wrapper = new MediaFileRequestWrapper(request);
        return Observable.<OnProgressFileDescriber>create((subscriber, context) -> {
            MessageContentUploader uploader = new MessageContentUploader();

            uploader.upload(wrapper, progress -> {
                subscriber.onNext(new OnProgressFileDescriber(null, progress));
            }, success -> {
                // If the subscriber disposed while the upload ran, the registration request is
                // never sent and nothing more is emitted.
                if (context.isDisposed()) return;

                if (success) {
                    // Copies the sizes the uploader measured into the request before the request
                    // is handed to the packet, so the registration carries them; doing this after
                    // building the packet would send the request without them.
                    wrapper.fillRequest(uploader.getFileSizeMap());

                    new ServerHttpPacket<HttpResponseData>(request) {

                        @Override
                        public String getPath() {
                            // The path is computed when the packet is sent, so it reads the
                            // storage type currently set on the request.
                            FileDescriber.StorageType storageType = ((MediaFileRequest) request).getStorageType();

                            if (storageType == FileDescriber.StorageType.PRIVATE) {
                                return "bag/uploadUserFile/" + getToken();
                            } else if (storageType == FileDescriber.StorageType.CLASSROOM) {
                                return "bag/uploadClassroomFile/" + getToken();
                            } else {
                                Logger2.logInfo("should not run to this");
                                return "file/storage/" + getToken();
                            }
                        }

                        @Override
                        public HttpRequestClient.Method getMethod() {
                            return HttpRequestClient.Method.POST;
                        }

                    }.send().map(data -> FileDescriberParser.parseFileDescriber(data.getJsonObject())).subscribe(new ValueListener<FileDescriber>() {
                        // The registration reply's JSON object is parsed into a FileDescriber;
                        // errors and completion of this second request are forwarded to the
                        // upload's subscriber.
                        @Override
                        public void onValue(FileDescriber fileDescriber) {
                            emitDescriber(fileDescriber);
                        }

                        private void emitDescriber(FileDescriber fileDescriber) {
                            subscriber.onNext(new OnProgressFileDescriber(fileDescriber, 1.0));
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            subscriber.onError(throwable);
                        }

                        @Override
                        public void onComplete() {
                            subscriber.onComplete();
                        }
                    });
                } else {
                    // An upload failure reaches the subscriber as an HttpRequestPacketException
                    // with code -1, and no server call is made.
                    subscriber.onError(new HttpRequestPacketException(-1, "上传图片失败"));
                }

            });
        }).observeOn();
    }


    /**
     * Unlike uploadMediaFile, the per-request checks run inside the subscribe lambda, so an
     * invalid request throws on subscription, not on this call. fileDescribers are already known
     * files that ride along with the upload; they are copied here, so later changes to the
     * caller's list don't reach the result. With no requests the uploader is skipped and any given
     * describers are resolved directly.
     */
    public Observable<WithProgress<List<FileDescriber>>> uploadMediaFiles(List<MediaFileRequest> requests, List<FileDescriber> fileDescribers, String storageType) {
        List<FileDescriber> describers = new ArrayList<>();
        if (fileDescribers != null && !fileDescribers.isEmpty()) {
            describers.addAll(fileDescribers);
        }

        return Observable.<WithProgress<List<FileDescriber>>>create((subscriber, canceller) -> {
            if (requests == null || requests.isEmpty()) {
                if (fileDescribers == null || fileDescribers.isEmpty()) {
                    // Neither new uploads nor known describers: this case is delivered to the
                    // subscriber as an error rather than thrown.
                    subscriber.onError(new IllegalArgumentException("request can not be null or empty"));
                } else {
                    loadFileDescribersByStorage(fileDescribers, storageType, subscriber);
                }
                return;
            }

            for (MediaFileRequest request : requests) {
                if (!request.isFolder()) {
                    if (request.getMediaType() == null)
                        throw new IllegalArgumentException("request media type should not null");
                    if (StringUtils.isEmpty(request.getUrl()))
                        throw new IllegalArgumentException("request url should not null");
                }
            }

            // All requests share one wrapper and one uploader, so each progress value describes
            // the whole batch, not a single file.
            MediaFileRequestWrapper wrapper = new MediaFileRequestWrapper(requests);

            MessageContentUploader uploader = new MessageContentUploader();
            uploader.upload(wrapper, progress -> {
                subscriber.onNext(new WithProgress<>(progress, null));
            }, success -> {
                // A disposed subscription stops here, before sizes are filled or the storage query
                // runs.
                if (canceller.isDisposed()) {
                    return;
                }
                if (success) {
                    wrapper.fillRequest(uploader.getFileSizeMap());

                    // Known describers come first, then one describer per request, converted after
                    // fillRequest so the sizes are in; e.g. 2 passed-in describers and 3 requests
                    // give a 5-item list in that order.
                    List<FileDescriber> runDescribers = new ArrayList<>(describers);
                    runDescribers.addAll(CommonUtils.mapList(requests, CommonUtils::toFileDescriber));

                    loadFileDescribersByStorage(runDescribers, storageType, subscriber);
                } else {
                    subscriber.onError(new HttpRequestPacketException(-1, "上传失败"));
                }
            });
        }).observeOn();
    }

    /**
     * storageType is matched as a case-sensitive string. "PRIVATE" and "CLASSROOM" post the list
     * to the matching batch storage endpoint and emit the server's list at progress 1.0. Any other
     * value, null included, emits the given list unchanged at 1.0 with no request. Errors from
     * either query go to the base listener first, then to the subscriber.
     */
    private void loadFileDescribersByStorage(List<FileDescriber> fileDescribers, String storageType, Subscriber<WithProgress<List<FileDescriber>>> subscriber) {
        if ("PRIVATE".equals(storageType)) {
            queryUserStorage(fileDescribers).subscribe(new ValueListener.ValueListenerBase<FileDescriberListResponse>() {
                @Override
                public void onValue(FileDescriberListResponse response) {
                    emitResponse(response);
                }

                private void emitResponse(FileDescriberListResponse response) {
                    subscriber.onNext(new WithProgress<>(1.0, response.getFileDescriberList()));
                }

                @Override
                public void onError(Throwable ex) {
                    super.onError(ex);
                    subscriber.onError(ex);
                }
            });
        } else if ("CLASSROOM".equals(storageType)) {
            queryClassroomStorage(fileDescribers).subscribe(new ValueListener.ValueListenerBase<FileDescriberListResponse>() {
                @Override
                public void onValue(FileDescriberListResponse response) {
                    emitResponse(response);
                }

                private void emitResponse(FileDescriberListResponse response) {
                    subscriber.onNext(new WithProgress<>(1.0, response.getFileDescriberList()));
                }

                @Override
                public void onError(Throwable ex) {
                    super.onError(ex);
                    subscriber.onError(ex);
                }
            });
        } else {
            subscriber.onNext(new WithProgress<>(1.0, fileDescribers));
        }
    }


    /**
     * Posts the describers as a "files" array and parses the reply body as a JSON array into a
     * FileDescriberListResponse through the overridden parseResponse. If building the array throws
     * JSONException, the error is logged and the params go out without "files".
     */
    public Observable<FileDescriberListResponse> queryClassroomStorage(final List<FileDescriber> fileDescribers) {
        return new ServerHttpPacket() {
            @Override
            public HttpResponseData parseResponse(JsonString jsonString) {
                return toFileDescriberList(jsonString);
            }

            @Override
            protected JSONObject getParams() {
                JSONObject params = new JSONObject();
                try {
                    params.put("files", JsonConverter.toJsonArray(fileDescribers));
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return params;
            }

            @Override
            public String getPath() {
                return "bag/batchClassroomStorage/" + getToken();
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            public FileDescriberListResponse toFileDescriberList(JsonString json) {
                return FileDescriberListResponse.parse(json.toJsonArray());
            }
        }.send();
    }

    /**
     * Same request and parsing as queryClassroomStorage; only the path differs.
     */
    public Observable<FileDescriberListResponse> queryUserStorage(List<FileDescriber> fileDescribers) {
        return new ServerHttpPacket() {
            @Override
            public HttpResponseData parseResponse(JsonString jsonString) {
                return toFileDescriberList(jsonString);
            }

            @Override
            protected JSONObject getParams() {
                JSONObject params = new JSONObject();
                try {
                    params.put("files", JsonConverter.toJsonArray(fileDescribers));
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return params;
            }

            @Override
            public String getPath() {
                return "bag/batchUserStorage/" + getToken();
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            public FileDescriberListResponse toFileDescriberList(JsonString json) {
                return FileDescriberListResponse.parse(json.toJsonArray());
            }
        }.send();
    }

    public Observable<MediaListResponse> queryMediaListPage(final int page, final String parentDirectory) {
        return queryMediaList(page, parentDirectory, null);
    }

    /**
     * An empty or null classroomId selects the user file list; otherwise the classroom list is
     * used, with the id as a path segment. parentDirectory is appended only when non-empty; e.g.
     * page 2, parentDirectory "a" and no classroom give
     * bag/queryUserFiles/<token>?page=2&parentDirectory=a.
     */
    public Observable<MediaListResponse> queryMediaList(final int page, final String parentDirectory, final String classroomId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                if (StringUtils.isEmpty(classroomId)) {
                    if (StringUtils.isEmpty(parentDirectory)) {
                        return "bag/queryUserFiles/" + getToken() + "?page=" + page;
                    }
                    return "bag/queryUserFiles/" + getToken() + "?page=" + page + "&parentDirectory=" + parentDirectory;
                } else {
                    if (StringUtils.isEmpty(parentDirectory)) {
                        return "bag/queryClassroomFiles/" + getToken() + "/" + classroomId + "?page=" + page;
                    }
                    return "bag/queryClassroomFiles/" + getToken() + "/" + classroomId + "?page=" + page + "&parentDirectory=" + parentDirectory;
                }

            }
        }.send().map(data -> new MediaListResponse(data.getJson()));
    }

    /**
     * Posts the ids as "fileIds" and emits the container's used and max size, read from the
     * top-level response object. A storage type that is neither PRIVATE nor CLASSROOM, null
     * included, goes to the batch delete path.
     */
    public Observable<MediaContainerSize> deleteFiles(final FileDescriber.StorageType storageType, final List<String> fileIds) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                if (storageType == FileDescriber.StorageType.PRIVATE) {
                    return "bag/deleteUserFile/" + getToken();
                } else if (storageType == FileDescriber.StorageType.CLASSROOM) {
                    return "bag/deleteClassroomFile/" + getToken();
                }
                return "batch/delete/bag/file/" + getToken();
            }

            @Override
            protected JSONObject getParams() {
                JSONObject params = new JSONObject();
                try {
                    params.put("fileIds", JsonConverter.toJsonArray(fileIds));
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return params;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.send().map(data -> {
            JSONObject json = data.getJsonObject();
            long usedSize = SafeJson.optLongOrMinusOne(json, "usedSize");
            long maxSize = SafeJson.optLongOrMinusOne(json, "maxSize");
            return new MediaContainerSize(usedSize, maxSize);
        });
    }

    /**
     * The request's classroom id picks the endpoint: empty or null searches the user's files,
     * anything else the classroom's. The page goes in the query string and the request object is
     * handed to the packet constructor.
     */
    public Observable<MediaListResponse> searchFiles(final int page, final SearchRequest request) {
        return new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public String getPath() {
                if (StringUtils.isEmpty(((SearchRequest) request).getClassroomId())) {
                    return "bag/findUserFile/" + getToken() + "?page=" + page;
                }
                return "bag/findClassroomFile/" + getToken() + "?page=" + page;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.send().map(data -> new MediaListResponse(data.getJson()));
    }

    /**
     * PRIVATE and CLASSROOM each get their own rename path; any other value, null included, logs a
     * message and falls back to the user rename path.
     */
    public Observable<BooleanResponse> renameFile(final FileDescriber.StorageType storageType, final RenameFileRequest request) {
        return new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public String getPath() {
                if (storageType == FileDescriber.StorageType.PRIVATE) {
                    return "bag/renameUserFile/" + getToken();
                } else if (storageType == FileDescriber.StorageType.CLASSROOM) {
                    return "bag/renameClassroomFile/" + getToken();
                }

                Logger2.logInfo("should not run here renameMedia");
                return "bag/renameUserFile/" + getToken();
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.send().map(data -> new BooleanResponse(data.getJson()));
    }

    /**
     * Emits the ids the server lists under errFileIds in the response's data object, parsed as
     * strings.
     */
    public Observable<List<String>> moveFiles(final MultiMoveFileRequest request) {
        return new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public String getPath() {
                return "bag/batch/move/file/" + getToken();
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.send().map(data -> {
            JSONArray jsonArray = SafeJson.optJsonArray(data.getDataJsonObject(), "errFileIds");
            List<String> errFileIds = ListParser.parseStringList(jsonArray);
            return errFileIds;
        });
    }

    public Observable<List<FileDescriber>> listFolder(final FileDescriber.StorageType storageType, final String parentDirectory, final String classroomId) {
        // Checked before the packet is built because getPath calls storageType.name(), which would
        // otherwise fail later, when the packet is sent.
        CommonUtils.requireNonNull(storageType);
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                // storageType always comes first, so every later part can start with &; e.g.
                // PRIVATE, parentDirectory "d" and no classroom give
                // bag/folder?storageType=PRIVATE&parentDirectory=d.
                StringBuilder sb = new StringBuilder();
                sb.append("?storageType=").append(storageType.name());
                if (StringUtils.isNotEmpty(parentDirectory)) {
                    sb.append("&parentDirectory=").append(parentDirectory);
                }
                if (StringUtils.isNotEmpty(classroomId)) {
                    sb.append("&classroomId=").append(classroomId);
                }
                return "bag/folder" + sb;
            }
        }.send().map(data -> {
            // Each item of the data object's bagFiles array is parsed as a FileDescriber.
            JSONArray jsonArray = SafeJson.optJsonArray(data.getDataJsonObject(), "bagFiles");
            return ListParser.parseList(jsonArray, FileDescriberParser::parseFileDescriber);
        });
    }

    /**
     * Pages through the trash in fixed pages of 20 and passes the caller's cursor through
     * unchanged; the token travels in the JSON body rather than the path.
     */
    public Observable<TrashResponse> queryTrash(final long cursor) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            protected JSONObject getParams() {
                JSONObject params = new JSONObject();
                try {
                    params.put("token", getToken());
                    params.put("limit", 20);
                    params.put("cursor", cursor);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return params;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public String getPath() {
                return "/bag/trash/trashList";
            }
        }.send().map(data -> new TrashResponse(data.getJson()));
    }

    /**
     * Copies the ids into a JSONArray one by one and posts them together with the token; the reply
     * is read through BooleanResponse.getAllowNull.
     */
    public Observable<BooleanResponse> deleteTrashFiles(List<String> files) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            protected JSONObject getParams() {
                JSONObject params = new JSONObject();
                try {
                    JSONArray array = new JSONArray();
                    for (String f : files) {
                        array.put(f);
                    }
                    params.put("files", array);
                    params.put("token", getToken());
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return params;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public String getPath() {
                return "/bag/trash/deleteFiles";
            }
        }.send().map(data -> BooleanResponse.getAllowNull(data.getJson()));
    }

    /**
     * Same body shape and reply handling as deleteTrashFiles, posted to the recover path.
     */
    public Observable<BooleanResponse> recoverTrashFiles(List<String> files) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            protected JSONObject getParams() {
                JSONObject params = new JSONObject();
                try {
                    JSONArray array = new JSONArray();
                    for (String f : files) {
                        array.put(f);
                    }
                    params.put("files", array);
                    params.put("token", getToken());
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return params;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public String getPath() {
                return "/bag/trash/recoverFiles";
            }
        }.send().map(data -> BooleanResponse.getAllowNull(data.getJson()));
    }

}
