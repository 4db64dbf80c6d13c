/*
 * Turns upload requests into the image, video, audio and attachment models that FileUploaderable
 * exposes, then later writes upload results back into the same requests. The constructor sorts
 * each request with a non-empty URL by media type and builds a model from the request id; the fill
 * methods find a request's model by comparing that id with the model's getToken. Lists are created
 * only when the first model of their kind arrives, and the getters hand out empty lists in place
 * of null. fillRequest has to run after the models have been updated, because it copies their
 * URLs, the video cover URL and sizes from a URL-keyed map back into the requests.
 */
package com.ixravel.logic.model.media;

import com.ixravel.commons.StringUtils;
import com.ixravel.core.network.FileUploaderable;
import com.ixravel.logic.http.request.file.MediaFileRequest;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.Video;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MediaFileRequestWrapper implements FileUploaderable {
    private List<MediaFileRequest> requests;
    private List<Video> videos;
    private List<Image> images;
    private List<Audio> audios;
    private List<MessageAttachment> attachments;


    /**
     * Wraps the single request in an immutable one-element list and sorts it like any other list.
     */
    public MediaFileRequestWrapper(MediaFileRequest request) {
        this(Collections.singletonList(request));
    }

    public MediaFileRequestWrapper(List<MediaFileRequest> requests) {
        this.requests = requests;
        for (MediaFileRequest request : requests) {
            // A request with an empty URL gets no model, so the getters leave it out and the fill
            // methods find nothing to match it, leaving the request as it was.
            if (StringUtils.isEmpty((CharSequence) request.getUrl())) {
                continue;
            }
            // Media types without a case here add no model.
            switch (request.getMediaType()) {
                case IMAGE:
                    if (images == null) {
                        images = new ArrayList<>();
                    }
                    Image image = new Image(request.getId());
                    image.setSize(request.getSize());
                    image.setOriginal(request.getUrl());
                    // The compress flag is carried over so the uploader can see whether the image
                    // was already compressed.
                    image.setCompressed(request.isImageCompress());
                    images.add(image);
                    break;
                case VIDEO:
                    if (!StringUtils.isEmpty((CharSequence) request.getUrl())) {
                        if (videos == null) {
                            videos = new ArrayList<>();
                        }
                        Video video = new Video(request.getId());
                        video.setSize(request.getSize());
                        video.setPlayUrl(request.getUrl());
                        video.setCoverUrl(request.getCoverUrl());
                        videos.add(video);
                    }
                    break;
                case FILE:
                case DOCUMENT:
                    if (attachments == null) {
                        attachments = new ArrayList<>();
                    }
                    MessageAttachment attachment = new MessageAttachment(request.getId());
                    attachment.addSizeAttr(request.getSize());
                    // Attachments keep the URL in their id field, and fillFile reads it back from
                    // getId.
                    attachment.setId(request.getUrl());
                    attachments.add(attachment);
                    break;
                case AUDIO:
                    if (audios == null) {
                        audios = new ArrayList<>();
                    }
                    Audio audio = new Audio(request.getId());
                    // The size is narrowed to int, so a value above Integer.MAX_VALUE does not
                    // keep its long value.
                    audio.setSize((int) request.getSize());
                    // Audio models also store the URL in their id field, which fillAudio reads
                    // back.
                    audio.setId(request.getUrl());
                    audios.add(audio);
                    break;
            }

        }
    }

    @Override
    public List<Video> getVideos() {
        // Collections.emptyList is immutable, so callers must not add to the list returned for a
        // missing kind.
        return videos == null ? Collections.emptyList() : videos;
    }

    @Override
    public List<Image> getImages() {
        return images == null ? Collections.emptyList() : images;
    }

    @Override
    public List<Audio> getAudios() {
        return audios == null ? Collections.emptyList() : audios;
    }

    @Override
    public List<MessageAttachment> getAttachments() {
        return attachments == null ? Collections.emptyList() : attachments;
    }


    /**
     * sizeMap is keyed by URL. A request with a null media type is skipped.
     */
    public void fillRequest(Map<String, Long> sizeMap) {
        // Each request is filled on its own by a scan of the model list for its type.
        for (MediaFileRequest request : requests) {
            if (request.getMediaType() == null) {
                continue;
            }
            switch (request.getMediaType()) {

                case IMAGE:
                    fillImage(sizeMap, request);
                    break;
                case VIDEO:
                    fillVideo(sizeMap, request);
                    break;
                case FILE:
                case DOCUMENT:
                    fillFile(sizeMap, request);
                    break;
                case AUDIO:
                    fillAudio(sizeMap, request);
                    break;
            }
        }
    }

    /**
     * The token is compared as an int, and every matching attachment writes URL and size, so with
     * duplicate tokens the last match wins. For example, sizeMap {"u1": 2048}, an attachment with
     * id "u1" and token 5, and a request with id 5 give the request URL "u1" and size 2048.
     */
    private void fillFile(Map<String, Long> sizeMap, MediaFileRequest request) {
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        for (MessageAttachment attachment : attachments) {
            if (attachment.getToken().intValue() == request.getId()) {
                request.setUrl(attachment.getId());
                // The size is only replaced when the map has the URL as a key; otherwise the
                // request keeps its earlier size.
                if (!sizeMap.isEmpty() && sizeMap.containsKey(attachment.getId())) {
                    request.setSize(sizeMap.get(attachment.getId()));
                }
            }
        }
    }

    private void fillAudio(Map<String, Long> sizeMap, MediaFileRequest request) {
        if (audios == null || audios.isEmpty()) {
            return;
        }
        for (Audio audio : audios) {
            if (audio.getToken().intValue() == request.getId()) {
                request.setUrl(audio.getId());
                if (!sizeMap.isEmpty() && sizeMap.containsKey(audio.getId())) {
                    request.setSize(sizeMap.get(audio.getId()));
                }
            }
        }
    }

    /**
     * Copies both the play URL and the cover URL back, but looks up the size by the play URL only.
     */
    private void fillVideo(Map<String, Long> sizeMap, MediaFileRequest request) {
        if (videos == null || videos.isEmpty()) {
            return;
        }
        for (Video video : videos) {
            if (request.getId() == video.getToken()) {
                request.setUrl(video.getPlayUrl());
                request.setCoverUrl(video.getCoverUrl());
                if (!sizeMap.isEmpty() && sizeMap.containsKey(video.getPlayUrl())) {
                    request.setSize(sizeMap.get(video.getPlayUrl()));
                }
            }
        }
    }

    /**
     * Writes the image's original URL back and uses it as the key for the size lookup.
     */
    private void fillImage(Map<String, Long> sizeMap, MediaFileRequest request) {
        if (images == null || images.isEmpty()) {
            return;
        }
        for (Image image : images) {
            if (request.getId() == image.getToken()) {
                request.setUrl(image.getOriginal());
                if (!sizeMap.isEmpty() && sizeMap.containsKey(image.getOriginal())) {
                    request.setSize(sizeMap.get(image.getOriginal()));
                }
            }
        }
    }
}
