/*
 * Builds a fixed tree of CellBuffer descriptors once, when the class is initialized, and publishes
 * each one as a static field. Each descriptor is filled by chained set calls that pair a numeric
 * code with a tag number and a third argument. That argument is null, a boxed Long, a Booleans
 * constant, an empty string, another descriptor field, or a newly built CellBuffer with an
 * uppercase name that holds further tagged entries. Every descriptor object is constructed before
 * the static block fills any of them, so one descriptor can name another whatever order their set
 * calls come in. Java's class-initialization locking makes other threads that touch Schema wait
 * until the whole static block has run.
 */
package unnamed;

/**
 * The class is final and holds only static state. Each field's reference is fixed, and its entries
 * come from the static block below.
 */
public final class Schema {

    /**
     * These nineteen descriptors are created by field initializers. Java runs those in textual
     * order before the static block, so they already exist when the block starts adding entries to
     * them.
     */
    public static final CellBuffer mapRequestDescriptor = new CellBuffer();
    public static final CellBuffer mapResponseDescriptor = new CellBuffer();
    public static final CellBuffer routeRequestDescriptor = new CellBuffer();
    public static final CellBuffer pointDescriptor = new CellBuffer();
    public static final CellBuffer lineDescriptor = new CellBuffer();
    public static final CellBuffer areaDescriptor = new CellBuffer();
    public static final CellBuffer pathDescriptor = new CellBuffer();
    public static final CellBuffer styleDescriptor = new CellBuffer();
    public static final CellBuffer markerDescriptor = new CellBuffer();
    public static final CellBuffer labelDescriptor = new CellBuffer();
    public static final CellBuffer boundsDescriptor = new CellBuffer();
    public static final CellBuffer cameraDescriptor = new CellBuffer();
    public static final CellBuffer zoomDescriptor = new CellBuffer();
    public static final CellBuffer routeDescriptor = new CellBuffer();
    public static final CellBuffer stepDescriptor = new CellBuffer();
    public static final CellBuffer legDescriptor = new CellBuffer();
    public static final CellBuffer positionDescriptor = new CellBuffer();
    public static final CellBuffer headingDescriptor = new CellBuffer();
    public static final CellBuffer speedDescriptor = new CellBuffer();
    /**
     * From here on the fields are blank finals. Java requires each to be assigned exactly once in
     * the static block, and naming one by its simple name before that assignment does not compile.
     * A new field of this kind therefore needs its own assignment near the top of the block, ahead
     * of any set call that passes it.
     */
    public static final CellBuffer overlayDescriptor;
    public static final CellBuffer questionDescriptor;
    public static final CellBuffer sizeDescriptor;
    public static final CellBuffer dimensionDescriptor;
    public static final CellBuffer offsetDescriptor;
    public static final CellBuffer anchorDescriptor;
    public static final CellBuffer borderDescriptor;
    public static final CellBuffer layerDescriptor;
    public static final CellBuffer iconDescriptor;
    public static final CellBuffer waypointDescriptor;
    public static final CellBuffer stringPairDescriptor;
    public static final CellBuffer tripDescriptor;
    public static final CellBuffer waypointFeedbackDescriptor;
    public static final CellBuffer alternateModeDescriptor;
    public static final CellBuffer offsetPolylineDescriptor;
    public static final CellBuffer allowableValuesDescriptor;
    public static final CellBuffer numericRangeDescriptor;
    public static final CellBuffer requestDescriptor;
    public static final CellBuffer layerListDescriptor;
    public static final CellBuffer flagDescriptor;
    public static final CellBuffer countDescriptor;
    public static final CellBuffer titleDescriptor;
    public static final CellBuffer identifierDescriptor;
    public static final CellBuffer timestampDescriptor;
    public static final CellBuffer shapeDescriptor;
    public static final CellBuffer durationDescriptor;
    public static final CellBuffer tileDescriptor;
    public static final CellBuffer tileRequestDescriptor;
    public static final CellBuffer geometryDescriptor;
    public static final CellBuffer coordinateDescriptor;
    public static final CellBuffer latLngDescriptor;
    public static final CellBuffer rectangleDescriptor;
    public static final CellBuffer polygonDescriptor;
    public static final CellBuffer statsDescriptor;
    public static final CellBuffer nodeDescriptor;
    public static final CellBuffer tagDescriptor;
    public static final CellBuffer placeDescriptor;
    public static final CellBuffer rangeDescriptor;
    public static final CellBuffer groupDescriptor;
    public static final CellBuffer groupSpecDescriptor;
    public static final CellBuffer contactInfoDescriptor;
    public static final CellBuffer ratioDescriptor;
    public static final CellBuffer labelNameDescriptor;
    public static final CellBuffer colorDescriptor;
    public static final CellBuffer colorListDescriptor;
    public static final CellBuffer avatarDescriptor;
    public static final CellBuffer filterDescriptor;
    public static final CellBuffer textPairDescriptor;
    public static final CellBuffer styleSetDescriptor;
    public static final CellBuffer routeRefDescriptor;
    public static final CellBuffer clickableDescriptor;
    public static final CellBuffer markerSetDescriptor;
    public static final CellBuffer layersResponseDescriptor;
    public static final CellBuffer styleListDescriptor;
    public static final CellBuffer filterListDescriptor;
    public static final CellBuffer layersRequestDescriptor;
    public static final CellBuffer layersEnvelopeDescriptor;
    public static final CellBuffer coordPairDescriptor;
    public static final CellBuffer routeRefListDescriptor;
    public static final CellBuffer fillDescriptor;
    public static final CellBuffer strokeDescriptor;
    public static final CellBuffer highlightDescriptor;
    public static final CellBuffer visibilityDescriptor;
    public static final CellBuffer opacityDescriptor;
    public static final CellBuffer waypointItemDescriptor;
    public static final CellBuffer photoDescriptor;
    public static final CellBuffer cacheDescriptor;
    public static final CellBuffer sourceDescriptor;
    public static final CellBuffer layerStateDescriptor;
    public static final CellBuffer scaleDescriptor;
    public static final CellBuffer reviewDescriptor;
    public static final CellBuffer noticeListDescriptor;
    public static final CellBuffer noticeDescriptor;
    public static final CellBuffer noticeDetailDescriptor;
    public static final CellBuffer urlDescriptor;
    public static final CellBuffer mediaDescriptor;
    public static final CellBuffer ratingDescriptor;
    public static final CellBuffer versionDescriptor;
    public static final CellBuffer noticeItemDescriptor;
    public static final CellBuffer errorDescriptor;
    public static final CellBuffer responseDescriptor;
    public static final CellBuffer nameDescriptor;
    public static final CellBuffer aliasDescriptor;
    public static final CellBuffer addressDescriptor;
    public static final CellBuffer contactDescriptor;
    public static final CellBuffer dataSetDescriptor;
    public static final CellBuffer userDescriptor;
    public static final CellBuffer accountDescriptor;
    public static final CellBuffer settingsDescriptor;
    public static final CellBuffer optionDescriptor;
    public static final CellBuffer dataPropertiesDescriptor;
    public static final CellBuffer metadataDescriptor;
    public static final CellBuffer tilesDescriptor;
    public static final CellBuffer requestBodyDescriptor;
    public static final CellBuffer responseBodyDescriptor;
    public static final CellBuffer panoramaDescriptor;
    public static final CellBuffer tokenDescriptor;
    public static final CellBuffer sessionDescriptor;
    public static final CellBuffer pairDescriptor;
    public static final CellBuffer keyDescriptor;
    public static final CellBuffer valueDescriptor;

    static {
        new CellBuffer();
        // All the remaining descriptors are constructed in this run, before the first set call. A
        // set call that passes a descriptor therefore never passes null, even when that descriptor
        // gets its own entries later, as positionDescriptor and stepDescriptor do.
        overlayDescriptor = new CellBuffer();
        questionDescriptor = new CellBuffer();
        sizeDescriptor = new CellBuffer();
        dimensionDescriptor = new CellBuffer();
        offsetDescriptor = new CellBuffer();
        anchorDescriptor = new CellBuffer();
        borderDescriptor = new CellBuffer();
        layerDescriptor = new CellBuffer();
        iconDescriptor = new CellBuffer();
        waypointDescriptor = new CellBuffer();
        stringPairDescriptor = new CellBuffer();
        tripDescriptor = new CellBuffer();
        waypointFeedbackDescriptor = new CellBuffer();
        alternateModeDescriptor = new CellBuffer();
        offsetPolylineDescriptor = new CellBuffer();
        allowableValuesDescriptor = new CellBuffer();
        numericRangeDescriptor = new CellBuffer();
        requestDescriptor = new CellBuffer();
        layerListDescriptor = new CellBuffer();
        flagDescriptor = new CellBuffer();
        countDescriptor = new CellBuffer();
        titleDescriptor = new CellBuffer();
        identifierDescriptor = new CellBuffer();
        timestampDescriptor = new CellBuffer();
        shapeDescriptor = new CellBuffer();
        durationDescriptor = new CellBuffer();
        tileDescriptor = new CellBuffer();
        tileRequestDescriptor = new CellBuffer();
        geometryDescriptor = new CellBuffer();
        coordinateDescriptor = new CellBuffer();
        latLngDescriptor = new CellBuffer();
        rectangleDescriptor = new CellBuffer();
        polygonDescriptor = new CellBuffer();
        statsDescriptor = new CellBuffer();
        nodeDescriptor = new CellBuffer();
        tagDescriptor = new CellBuffer();
        placeDescriptor = new CellBuffer();
        rangeDescriptor = new CellBuffer();
        new CellBuffer();
        groupDescriptor = new CellBuffer();
        groupSpecDescriptor = new CellBuffer();
        contactInfoDescriptor = new CellBuffer();
        ratioDescriptor = new CellBuffer();
        labelNameDescriptor = new CellBuffer();
        colorDescriptor = new CellBuffer();
        colorListDescriptor = new CellBuffer();
        avatarDescriptor = new CellBuffer();
        filterDescriptor = new CellBuffer();
        textPairDescriptor = new CellBuffer();
        styleSetDescriptor = new CellBuffer();
        routeRefDescriptor = new CellBuffer();
        clickableDescriptor = new CellBuffer();
        markerSetDescriptor = new CellBuffer();
        layersResponseDescriptor = new CellBuffer();
        styleListDescriptor = new CellBuffer();
        filterListDescriptor = new CellBuffer();
        layersRequestDescriptor = new CellBuffer();
        layersEnvelopeDescriptor = new CellBuffer();
        coordPairDescriptor = new CellBuffer();
        routeRefListDescriptor = new CellBuffer();
        fillDescriptor = new CellBuffer();
        strokeDescriptor = new CellBuffer();
        highlightDescriptor = new CellBuffer();
        visibilityDescriptor = new CellBuffer();
        opacityDescriptor = new CellBuffer();
        waypointItemDescriptor = new CellBuffer();
        photoDescriptor = new CellBuffer();
        cacheDescriptor = new CellBuffer();
        sourceDescriptor = new CellBuffer();
        layerStateDescriptor = new CellBuffer();
        scaleDescriptor = new CellBuffer();
        reviewDescriptor = new CellBuffer();
        noticeListDescriptor = new CellBuffer();
        noticeDescriptor = new CellBuffer();
        noticeDetailDescriptor = new CellBuffer();
        urlDescriptor = new CellBuffer();
        mediaDescriptor = new CellBuffer();
        ratingDescriptor = new CellBuffer();
        versionDescriptor = new CellBuffer();
        noticeItemDescriptor = new CellBuffer();
        errorDescriptor = new CellBuffer();
        responseDescriptor = new CellBuffer();
        nameDescriptor = new CellBuffer();
        aliasDescriptor = new CellBuffer();
        addressDescriptor = new CellBuffer();
        contactDescriptor = new CellBuffer();
        dataSetDescriptor = new CellBuffer();
        userDescriptor = new CellBuffer();
        accountDescriptor = new CellBuffer();
        settingsDescriptor = new CellBuffer();
        optionDescriptor = new CellBuffer();
        dataPropertiesDescriptor = new CellBuffer();
        metadataDescriptor = new CellBuffer();
        tilesDescriptor = new CellBuffer();
        requestBodyDescriptor = new CellBuffer();
        responseBodyDescriptor = new CellBuffer();
        panoramaDescriptor = new CellBuffer();
        tokenDescriptor = new CellBuffer();
        sessionDescriptor = new CellBuffer();
        pairDescriptor = new CellBuffer();
        keyDescriptor = new CellBuffer();
        valueDescriptor = new CellBuffer();

        // Holds tags 1 and 2 under two different codes. routeRequestDescriptor passes it at tag
        // 29, and its entries are added before that call runs.
        mapRequestDescriptor
                .set(536, 1, null)
                .set(540, 2, null);

        // Holds the same two tags as mapRequestDescriptor, but both use one code. REQUEST passes
        // it at tag 31, under a different code from the one used for mapRequestDescriptor at tag
        // 29.
        mapResponseDescriptor
                .set(540, 1, null)
                .set(540, 2, null);

        // Holds one REQUEST group under tag 1 plus a sibling entry at tag 33. The nested
        // REQUEST_FEATURED_MAPS (20), REQUEST_EDIT_INFO (6, 7, 8, 21) and REQUEST_MLOG (35–37)
        // take their tags from the parent's numbering. As a result, each tag from 1 to 37 except
        // 24 appears exactly once across this tree, and a new tag must avoid all of them. Calls
        // run in listed order, not tag order (19 before 4, 14 before 13, 30 before 28). Reordering
        // them changes the sequence in which entries reach the buffer.
        routeRequestDescriptor
                .set(1050, 1,
                        new CellBuffer("REQUEST")
                                .set(533, 2, new Long(-1))
                                .set(540, 3, null)
                                .set(1050, 19,
                                        new CellBuffer("REQUEST_FEATURED_MAPS")
                                                .set(284, 20, null)
                                )
                                .set(540, 4, null)
                                .set(1043, 22, null)
                                .set(1045, 23, null)
                                .set(533, 5, new Long(-1))
                                .set(1050, 12,
                                        new CellBuffer("REQUEST_EDIT_INFO")
                                                .set(277, 6, null)
                                                .set(533, 7, new Long(-1))
                                                .set(540, 8, null)
                                                .set(540, 21, null)
                                )
                                .set(533, 9, null)
                                .set(533, 10, null)
                                .set(533, 11, null)
                                .set(540, 14, null)
                                .set(540, 13, null)
                                .set(540, 26, null)
                                .set(536, 15, null)
                                .set(540, 17, null)
                                .set(531, 18, null)
                                .set(540, 16, null)
                                .set(540, 25, null)
                                .set(540, 27, null)
                                .set(536, 30, null)
                                .set(536, 28, null)
                                .set(539, 29, mapRequestDescriptor)
                                .set(1051, 31, mapResponseDescriptor)
                                .set(540, 32, null)
                                .set(538, 34,
                                        new CellBuffer("REQUEST_MLOG")
                                                .set(277, 35, null)
                                                .set(540, 36, null)
                                                .set(531, 37, null)
                                )
                ).set(540, 33, null);

        // Both entries use the same code. This leaf is passed by pathDescriptor, styleDescriptor,
        // reviewDescriptor, urlDescriptor, mediaDescriptor, metadataDescriptor, REQUEST_BODY,
        // PANORAMA_VISITED and DATA_PROPERTIES. A change here reaches all of those trees.
        pointDescriptor.set(277, 1, null).set(277, 2, null);
        // Passed by pathDescriptor at tag 14 and by settingsDescriptor at tag 7.
        lineDescriptor.set(289, 1, null).set(289, 2, null);
        // Three entries under one code. Passed by pathDescriptor at tag 13 and by CLICKABLE_ICON
        // at tag 31.
        areaDescriptor.set(277, 1, null).set(277, 2, null).set(277, 3, null);
        // Mixes plain entries with references to pointDescriptor, areaDescriptor and
        // lineDescriptor, which are filled just above. It also holds two named groups, POLY_LINE
        // (tags 4–6) and POLYGON (tags 8–12), whose tags continue the parent's numbering up to 14.
        // routeDescriptor, waypointDescriptor, OFFSET_POLYLINE, shapeDescriptor and
        // addressDescriptor all pass it.
        pathDescriptor
                .set(277, 1, null)
                .set(539, 2, pointDescriptor)
                .set(538, 3,
                        new CellBuffer("POLY_LINE")
                                .set(533, 4, null)
                                .set(533, 5, null)
                                .set(537, 6, null)
                ).set(538, 7,
                        new CellBuffer("POLYGON")
                                .set(533, 8, null)
                                .set(533, 9, null)
                                .set(537, 10, null)
                                .set(533, 11, null)
                                .set(1049, 12, null))
                .set(539, 13, areaDescriptor)
                .set(539, 14, lineDescriptor);

        // Tag 1 passes pointDescriptor under code 283. In this file, every entry with code 283
        // passes a descriptor as its third argument, never null or a literal. Passed by
        // labelDescriptor, boundsDescriptor, tripDescriptor, filter groups and several others.
        styleDescriptor.set(283, 1, pointDescriptor).set(277, 2, null).set(277, 3, null).set(533, 4, null);
        // Four entries under one code. Passed by markerSetDescriptor at tag 1 and by
        // layersRequestDescriptor at tag 3.
        markerDescriptor.set(277, 1, null).set(277, 2, null).set(277, 3, null).set(277, 4, null);
        // Most entries carry a Booleans constant or a Long: 0 at tag 4, 9 at tag 5, 0 at tag 21
        // and 128 at tag 22. Tag 12 passes positionDescriptor, whose entries are added only
        // further down. This works only because every descriptor is constructed before any set
        // call.
        labelDescriptor.set(277, 1, null).set(284, 2, null).set(539, 3, styleDescriptor).set(533, 4, new Long(0L)).set(533, 5, new Long(9)).set(536, 6, Booleans.TRUE)
                .set(536, 7, Booleans.FALSE).set(536, 8, Booleans.FALSE).set(537, 9, null).set(540, 10, null).set(539, 11, null).set(539, 12, positionDescriptor)
                .set(536, 13, Booleans.FALSE).set(536, 14, Booleans.FALSE).set(536, 15, Booleans.FALSE).set(533, 16, null).set(536, 17, Booleans.FALSE).set(536, 18, Booleans.FALSE)
                .set(536, 19, Booleans.FALSE).set(536, 20, Booleans.TRUE).set(533, 21, new Long(0L)).set(533, 22, new Long(128));
        // Tag 8 passes routeDescriptor and tag 9 passes cameraDescriptor, and neither has entries
        // yet at this point. Tags 11 to 13 carry the Longs 0, 0 and -1. photoDescriptor and
        // dataSetDescriptor pass this descriptor.
        boundsDescriptor.set(277, 1, null).set(540, 2, null).set(540, 3, null).set(540, 4, null).set(536, 5, Booleans.FALSE).set(540, 6, null).set(539, 7, styleDescriptor)
                .set(1051, 8, routeDescriptor).set(1051, 9, cameraDescriptor).set(1052, 10, null).set(533, 11, new Long(0L)).set(533, 12, new Long(0L))
                .set(533, 13, new Long(-1)).set(540, 14, null).set(540, 15, null);
        // Gets its entries only after boundsDescriptor has already passed it. KML_INFO inside
        // routeDescriptor passes it again at tag 94.
        cameraDescriptor.set(1052, 1, null).set(540, 2, null).set(540, 3, null).set(540, 4, null).set(540, 5, null).set(540, 6, null)
                .set(540, 7, null).set(540, 8, null).set(533, 9, null);
        // Seven entries, all under one code. Passed by routeDescriptor at tag 101 and by
        // aliasDescriptor at tag 3.
        zoomDescriptor.set(540, 1, null).set(540, 2, null).set(540, 3, null).set(540, 4, null).set(540, 5, null).set(540, 6, null)
                .set(540, 7, null);
        // The largest tree. Outer tags 1–69 run unbroken, pause at 70–73 (held by AD_INFO), then
        // resume at 74. The named groups take their tags from the same numbering: ENHANCED_CONTENT
        // (13–16), REFERENCE (19–21), KML_INFO (91–96), FRIEND_PROFILE_INFO (111–114 and scattered
        // tags from 121 to 136) and AD_INFO (71–73, 115, 116). DEPRECATED_5 is built with no
        // entries. A new tag must avoid every one of these, including out-of-order ones such as
        // 135 listed after 114. stepDescriptor and legDescriptor get their entries only after this
        // line.
        routeDescriptor.set(277, 1, null).set(540, 2, null).set(539, 3, pathDescriptor).set(1052, 4, null).set(538, 5, new CellBuffer("DEPRECATED_5"))
                .set(540, 6, null).set(540, 7, null).set(540, 8, null).set(540, 9, null).set(540, 10, null).set(540, 11, null)
                .set(1050, 12,
                new CellBuffer("ENHANCED_CONTENT")
                        .set(284, 13, null)
                        .set(1052, 14, null)
                        .set(1052, 15, null)
                        .set(284, 16, null))
                .set(540, 17, null).set(1050, 18,
                new CellBuffer("REFERENCE")
                        .set(284, 19, null)
                        .set(284, 20, null)
                        .set(284, 21, null))
                .set(536, 22, Booleans.TRUE).set(540, 23, null).set(540, 24, null).set(540, 25, null).set(540, 26, null).set(540, 27, null)
                .set(540, 28, null).set(540, 29, null).set(540, 30, null).set(540, 31, null).set(540, 32, null).set(540, 33, null)
                .set(540, 34, null).set(540, 35, null).set(540, 36, null).set(540, 37, null).set(540, 38, null).set(540, 39, null)
                .set(540, 40, null).set(540, 41, null).set(540, 42, null).set(540, 43, null).set(540, 44, null).set(540, 45, null)
                .set(540, 46, null).set(540, 47, null).set(540, 48, null).set(540, 49, null).set(540, 50, null).set(540, 51, null)
                .set(540, 52, null).set(540, 53, null).set(540, 54, null).set(540, 55, null).set(540, 56, null).set(540, 57, null)
                .set(540, 58, null).set(540, 59, null).set(540, 60, null).set(540, 61, null).set(540, 62, null).set(540, 63, null)
                .set(540, 64, null).set(540, 65, null).set(540, 66, null).set(540, 67, null).set(540, 68, null).set(540, 69, null)
                .set(540, 74, null).set(540, 75, null).set(540, 76, null).set(540, 77, null).set(540, 78, null).set(540, 79, null)
                .set(540, 80, null).set(540, 81, null).set(540, 82, null).set(540, 83, null).set(540, 84, null).set(540, 85, null)
                .set(540, 86, null).set(540, 87, null).set(540, 88, null).set(540, 89, null)
                .set(538, 90,
                new CellBuffer("KML_INFO")
                        .set(1052, 91, null)
                        .set(540, 92, null)
                        .set(540, 93, null)
                        .set(539, 94, cameraDescriptor)
                        .set(540, 95, null)
                        .set(536, 96, Booleans.TRUE)).set(1051, 100, stepDescriptor).set(539, 101, zoomDescriptor).set(540, 102, null)
                .set(538, 110,
                new CellBuffer("FRIEND_PROFILE_INFO")
                        .set(275, 111, null)
                        .set(284, 112, null)
                        .set(540, 113, null)
                        .set(531, 114, null)
                        .set(533, 135, null)
                        .set(531, 121, null)
                        .set(533, 122, null)
                        .set(533, 125, null)
                        .set(540, 127, null)
                        .set(277, 128, null)
                        .set(280, 129, null)
                        .set(531, 130, null)
                        .set(531, 131, new Long(2400000L))
                        .set(536, 132, Booleans.FALSE)
                        .set(536, 133, Booleans.FALSE)
                        .set(536, 134, Booleans.FALSE)
                        .set(540, 136, null))
                .set(538, 70,
                new CellBuffer("AD_INFO")
                        .set(284, 71, null)
                        .set(540, 72, null)
                        .set(540, 73, null)
                        .set(540, 115, null)
                        .set(540, 116, null))
                .set(540, 117, null).set(539, 118, legDescriptor).set(534, 119, null).set(533, 120, null).set(536, 123, Booleans.FALSE)
                .set(540, 124, null).set(536, 126, Booleans.FALSE).set(536, 137, Booleans.FALSE).set(536, 138, Booleans.FALSE).set(540, 139, null);
        // routeDescriptor passes this at tag 100 before these three entries are added.
        stepDescriptor.set(540, 1, null).set(277, 2, null).set(537, 3, null);
        // Uses tags 1, 4, 5 and 6; tags 2 and 3 do not occur. Passed by routeDescriptor at tag 118
        // and by styleSetDescriptor at tag 6.
        legDescriptor.set(533, 1, null).set(533, 4, null).set(1045, 5, null).set(540, 6, null);
        // Tags run 1 to 3, then jump to 16 to 18. labelDescriptor, overlayDescriptor,
        // layerDescriptor, layersRequestDescriptor, coordPairDescriptor and the TILES group in
        // metadataDescriptor pass it. Several of those calls run before this line.
        positionDescriptor
                .set(533, 1, null).set(533, 2, null)
                .set(533, 3, null).set(1045, 16, null)
                .set(536, 17, Booleans.FALSE)
                .set(536, 18, Booleans.TRUE);
        // Passed by tripDescriptor, by waypointFeedbackDescriptor, by noticeDetailDescriptor at
        // tag 10, and twice each by alternateModeDescriptor (tags 8, 9) and
        // offsetPolylineDescriptor (tags 4, 5). A change here shows up at every one of those tags.
        headingDescriptor.set(275, 1, null).set(545, 2, null);
        // Tag 1 carries Booleans.TRUE, and the other two tags share one code.
        speedDescriptor
                .set(536, 1, Booleans.TRUE)
                .set(280, 2, null).set(280, 3, null);
        // The first of the blank-final descriptors to get entries. It passes positionDescriptor at
        // tag 1 and holds an ANSWER group with tags 3 and 4. requestBodyDescriptor passes it at
        // tag 1.
        overlayDescriptor
                .set(283, 1, positionDescriptor)
                .set(538, 2,
                        new CellBuffer("ANSWER")
                                .set(284, 3, null)
                                .set(284, 4, null)
                );
        // Has the same outline as overlayDescriptor: tag 1, then a group with tags 3 and 4. Here,
        // though, tag 1 is a plain entry, the group is named QUESTION, and its tag 3 uses a
        // different code. responseBodyDescriptor passes it at tag 2.
        questionDescriptor
                .set(277, 1, null)
                .set(538, 2,
                        new CellBuffer("QUESTION")
                                .set(281, 3, null)
                                .set(284, 4, null)
                );
        // Tag 1 carries Long 1. Tag 4 passes dimensionDescriptor, which is filled on the next
        // line. borderDescriptor, strokeDescriptor and scaleDescriptor pass this descriptor.
        sizeDescriptor
                .set(533, 1, new Long(1L))
                .set(284, 2, null)
                .set(540, 3, null)
                .set(1051, 4, dimensionDescriptor);
        dimensionDescriptor.set(284, 1, null)
                .set(284, 2, null);
        // Passed by anchorDescriptor at tag 2 and by strokeDescriptor at tag 4.
        offsetDescriptor.set(284, 1, null)
                .set(1052, 2, null);
        anchorDescriptor.set(284, 1, null)
                .set(1051, 2, offsetDescriptor);
        // Its single entry wraps sizeDescriptor. scaleDescriptor further down is built the same
        // way.
        borderDescriptor.set(1051, 1, sizeDescriptor);
        // Tag 2 carries Long 1. tripDescriptor passes this descriptor at tag 6.
        layerDescriptor.set(539, 1, positionDescriptor).set(533, 2, new Long(1L)).set(1043, 3, null);
        // Tag 17 is set before tag 1. The ICON_DEFINITION group under tag 1 holds tags 2 and 3.
        // waypointFeedbackDescriptor passes this descriptor at tag 10.
        iconDescriptor.set(533, 17, new Long(1L)).set(1050, 1,
                new CellBuffer("ICON_DEFINITION")
                        .set(290, 2, null)
                        .set(537, 3, null)
        );
        // Passed by tripDescriptor at tag 2, by the WAYPOINT_FEEDBACK group at tag 7, and by the
        // WAYPOINT group in waypointItemDescriptor.
        waypointDescriptor.set(540, 1, null).set(539, 2, pathDescriptor)
                .set(540, 3, null)
                .set(536, 4, Booleans.FALSE);
        stringPairDescriptor.set(284, 1, null).set(540, 2, null).set(540, 3, null);
        // Passes waypointDescriptor, headingDescriptor, layerDescriptor, styleDescriptor and
        // numericRangeDescriptor; numericRangeDescriptor gets its entries only further down. Tags
        // 4, 5, 7 and 8 carry the Longs 0, 3, 0 and 0. Tag 8 uses the same code as tag 2 of
        // headingDescriptor.
        tripDescriptor.set(1045, 1, null).set(1051, 2, waypointDescriptor).set(539, 3, headingDescriptor).set(533, 4, new Long(0L)).set(533, 5, new Long(3)).set(539, 6, layerDescriptor)
                .set(533, 7, new Long(0L)).set(545, 8, new Long(0L)).set(539, 9, styleDescriptor).set(1051, 10, numericRangeDescriptor).set(536, 11, Booleans.FALSE)
                .set(536, 12, Booleans.TRUE).set(536, 13, Booleans.FALSE).set(536, 14, Booleans.FALSE);
        // Holds three groups: WAYPOINT_FEEDBACK (6, 7, 15), TRIP (9) and ALTERNATE_MODE (18). Tag
        // 15 sits inside the first group even though outer tags 13, 14 and 16 surround it. The
        // TRIP and ALTERNATE_MODE groups are separate objects from tripDescriptor and
        // alternateModeDescriptor, despite the matching names. highlightDescriptor passes this
        // descriptor at tag 2.
        waypointFeedbackDescriptor.set(277, 1, null).set(1045, 2, null).set(539, 3, headingDescriptor).set(533, 4, null).set(1050, 5,
                new CellBuffer("WAYPOINT_FEEDBACK")
                        .set(277, 6, null)
                        .set(1051, 7, waypointDescriptor)
                        .set(540, 15, null)).set(1050, 8,
                new CellBuffer("TRIP")
                        .set(1051, 9, offsetPolylineDescriptor)).set(539, 10, iconDescriptor).set(540, 11, null).set(1051, 12, stringPairDescriptor)
                .set(533, 13, new Long(0L)).set(1051, 14, numericRangeDescriptor).set(1051, 16, flagDescriptor).set(1050, 17,
                new CellBuffer("ALTERNATE_MODE")
                        .set(277, 18, null));
        // Tags run 1 to 22, then jump to 100 and 101; offsetPolylineDescriptor ends with the same
        // two tags. Tag 22 passes countDescriptor, which is filled later. offsetPolylineDescriptor
        // passes this descriptor at tag 10.
        alternateModeDescriptor.set(533, 1, new Long(0L)).set(540, 2, null).set(533, 3, null).set(533, 4, null).set(533, 5, null).set(540, 6, null)
                .set(540, 7, null).set(539, 8, headingDescriptor).set(539, 9, headingDescriptor).set(533, 10, null).set(540, 11, null).set(546, 12, null)
                .set(540, 13, null).set(536, 14, Booleans.TRUE).set(533, 15, null).set(540, 16, null).set(1045, 17, null).set(1052, 18, null)
                .set(533, 19, null).set(533, 20, null).set(533, 21, null).set(1051, 22, countDescriptor).set(540, 100, null).set(540, 101, null);
        // The OFFSET_POLYLINE group (tags 8, 9) wraps pathDescriptor. The TRIP group inside
        // waypointFeedbackDescriptor passes this descriptor.
        offsetPolylineDescriptor.set(533, 1, null).set(533, 2, null).set(533, 3, null).set(539, 4, headingDescriptor).set(539, 5, headingDescriptor).set(540, 6, null).set(1050, 7,
                new CellBuffer("OFFSET_POLYLINE")
                        .set(283, 8, pathDescriptor)
                        .set(537, 9, null)).set(1051, 10, alternateModeDescriptor).set(533, 11, null).set(540, 100, null).set(540, 101, null);
        // The ALLOWABLE_VALUES group holds only tag 6, and outer tag 7 follows it; tag 5 does not
        // occur. layerListDescriptor passes this descriptor.
        allowableValuesDescriptor.set(277, 1, null).set(284, 2, null).set(277, 3, null).set(1050, 4,
                new CellBuffer("ALLOWABLE_VALUES")
                        .set(540, 6, null)).set(277, 7, null);
        // Passed by tripDescriptor at tag 10 and by waypointFeedbackDescriptor at tag 14.
        numericRangeDescriptor.set(277, 1, null).set(533, 2, null);
        layerListDescriptor.set(1051, 1, allowableValuesDescriptor);
        // Passed by waypointFeedbackDescriptor at tag 16. countDescriptor on the next line is
        // passed by alternateModeDescriptor at tag 22.
        flagDescriptor.set(540, 1, null).set(540, 2, null).set(540, 3, null);
        countDescriptor.set(533, 1, null).set(540, 2, null).set(540, 3, null).set(540, 4, null);
        // A single-entry leaf. tileDescriptor, tileRequestDescriptor, coordinateDescriptor,
        // polygonDescriptor, nodeDescriptor, placeDescriptor, groupDescriptor,
        // contactInfoDescriptor, labelNameDescriptor, avatarDescriptor and accountDescriptor all
        // pass it at tag 2 under code 283.
        titleDescriptor.set(277, 1, null);
        // Passed by timestampDescriptor, geometryDescriptor, photoDescriptor and sourceDescriptor.
        identifierDescriptor.set(277, 1, null).set(536, 2, null).set(533, 3, null);
        timestampDescriptor.set(283, 1, identifierDescriptor).set(536, 2, Booleans.FALSE);
        shapeDescriptor.set(283, 1, pathDescriptor).set(533, 2, null).set(540, 3, null).set(536, 4, Booleans.FALSE).set(531, 5, null).set(536, 6, null);
        // Passed by tileDescriptor at tag 6, photoDescriptor at tag 10 and sourceDescriptor at tag
        // 3.
        durationDescriptor.set(277, 1, null).set(275, 2, null).set(275, 3, null);
        // Tags 4 and 5 carry the Longs 180000 and 2400000 under the same code. FRIEND_PROFILE_INFO
        // in routeDescriptor carries that same 2400000 at tag 131. Copy these literals exactly if
        // you move them.
        tileDescriptor
                .set(277, 1, null).set(283, 2, titleDescriptor)
                .set(539, 3, timestampDescriptor)
                .set(531, 4, new Long(180000L))
                .set(531, 5, new Long(2400000L))
                .set(1051, 6, durationDescriptor)
                .set(536, 7, null);
        // Repeats the first three entries of tileDescriptor and leaves out tags 4 to 7.
        tileRequestDescriptor
                .set(277, 1, null)
                .set(283, 2, titleDescriptor)
                .set(539, 3, timestampDescriptor);
        geometryDescriptor.set(283, 1, identifierDescriptor);
        coordinateDescriptor.set(277, 1, null).set(283, 2, titleDescriptor);
        // Passed by rectangleDescriptor at tag 4, which is filled next.
        latLngDescriptor
                .set(537, 1, null)
                .set(540, 2, null)
                .set(533, 3, null)
                .set(533, 4, null);
        rectangleDescriptor
                .set(540, 1, null).set(540, 2, null)
                .set(533, 3, null).set(539, 4, latLngDescriptor)
                .set(540, 5, null).set(536, 6, null);
        polygonDescriptor.set(277, 1, null).set(283, 2, titleDescriptor);
        // Eight entries that use only two codes.
        statsDescriptor
                .set(1043, 1, null).set(1052, 2, null)
                .set(1052, 3, null).set(1043, 4, null)
                .set(1043, 5, null).set(1043, 6, null)
                .set(1043, 7, null).set(1043, 8, null);
        nodeDescriptor.set(277, 1, null).set(283, 2, titleDescriptor);
        tagDescriptor.set(277, 1, null).set(536, 2, Booleans.TRUE);
        // The CONTACT group is filled in the order 4, 5, 6, 12, 7, 11, and tag 7 carries Long 0.
        // DEPRECATED_8 holds tags 9, 10 and 13. contactInfoDescriptor holds another group also
        // named CONTACT with different entries, so the name alone does not identify which group is
        // meant.
        placeDescriptor.set(277, 1, null).set(283, 2, titleDescriptor)
                .set(1050, 3,
                        new CellBuffer("CONTACT")
                                .set(275, 4, null)
                                .set(284, 5, null)
                                .set(540, 6, null)
                                .set(280, 12, null)
                                .set(277, 7, new Long(0L))
                                .set(536, 11, Booleans.FALSE))
                .set(1050, 8,
                        new CellBuffer("DEPRECATED_8")
                                .set(284, 9, null)
                                .set(1043, 10, null)
                                .set(533, 13, null));
        // Passed by the GROUP group at tag 4, by GROUP_SPEC at tag 2, and by the CONTACT group in
        // contactInfoDescriptor at tag 9.
        rangeDescriptor.set(533, 1, null).set(531, 2, null);
        groupDescriptor.set(277, 1, null).set(283, 2, titleDescriptor).set(1050, 3,
                new CellBuffer("GROUP")
                        .set(283, 4, rangeDescriptor)
                        .set(540, 5, null)
        );
        // Its only content is the GROUP_SPEC group; there are no plain outer entries.
        groupSpecDescriptor.set(1050, 1, new CellBuffer("GROUP_SPEC")
                .set(283, 2, rangeDescriptor)
                .set(533, 3, null));
        contactInfoDescriptor.set(277, 1, null).set(283, 2, titleDescriptor).set(1050, 3,
                new CellBuffer("CONTACT")
                        .set(531, 4, null)
                        .set(540, 5, null)
                        .set(540, 6, null)
                        .set(277, 7, null)
                        .set(280, 8, null)
                        .set(1051, 9, rangeDescriptor));
        ratioDescriptor.set(1043, 1, null).set(1043, 2, null);
        labelNameDescriptor.set(277, 1, null).set(283, 2, titleDescriptor);
        colorDescriptor.set(275, 1, null).set(277, 2, null).set(277, 3, null);
        // Wraps colorDescriptor, which is filled on the line above.
        colorListDescriptor.set(1051, 1, colorDescriptor);
        // The PROFILE_PHOTO group holds the single tag 4.
        avatarDescriptor.set(277, 1, null).set(283, 2, titleDescriptor).set(1050, 3,
                new CellBuffer("PROFILE_PHOTO").set(537, 4, null));
        // The DISPLAY_FILTER group uses tags 61 to 65, without 64, far above the outer tags 1 to
        // 18, which lack 7. The group carries Long 0, Long 21 and an empty string. Tag 18 passes
        // textPairDescriptor, which is filled on the next line. filterListDescriptor,
        // strokeDescriptor and dataSetDescriptor pass this descriptor.
        filterDescriptor.set(284, 1, null).set(540, 2, null).set(540, 3, null).set(533, 4, new Long(1L)).set(533, 5, new Long(2)).set(538, 6,
                new CellBuffer("DISPLAY_FILTER")
                        .set(533, 61, new Long(0L))
                        .set(533, 62, new Long(21))
                        .set(540, 63, "")
                        .set(539, 65, styleDescriptor))
                .set(531, 8, null).set(531, 9, null).set(536, 10, null).set(536, 11, null).set(536, 12, null).set(540, 13, null)
                .set(540, 14, null).set(533, 15, null).set(536, 16, Booleans.FALSE).set(1049, 17, null).set(1051, 18, textPairDescriptor);
        // Passed by filterDescriptor, by the LAYERS_RESPONSE group and by the LAYERS_REQUEST
        // group.
        textPairDescriptor.set(284, 1, null).set(284, 2, null);
        styleSetDescriptor.set(284, 1, null).set(284, 2, null).set(540, 3, null).set(540, 4, null).set(536, 5, Booleans.TRUE).set(539, 6, legDescriptor).set(533, 7, null);
        // Passes routeDescriptor, so it carries that whole tree. routeRefListDescriptor passes
        // this descriptor.
        routeRefDescriptor.set(284, 1, null).set(284, 2, null).set(539, 3, routeDescriptor);
        // CLICKABLE_ICON holds tags 31 to 36. CLICKABLE_POLYLINE and CLICKABLE_POLYGON are built
        // with no entries, so they add only a name at tags 4 and 5. markerSetDescriptor and
        // LAYERS_RESPONSE pass this descriptor.
        clickableDescriptor
                .set(277, 1, null)
                .set(1051, 2, styleSetDescriptor)
                .set(538, 3, new CellBuffer("CLICKABLE_ICON")
                        .set(539, 31, areaDescriptor)
                        .set(533, 32, null)
                        .set(533, 33, null).set(533, 34, null)
                        .set(533, 35, null).set(533, 36, null))
                .set(538, 4, new CellBuffer("CLICKABLE_POLYLINE"))
                .set(538, 5, new CellBuffer("CLICKABLE_POLYGON"));
        markerSetDescriptor.set(283, 1, markerDescriptor).set(537, 2, null).set(1051, 3, clickableDescriptor);
        // The only outer tag is 1; the LAYERS_RESPONSE group inside it holds tags 11 to 13.
        layersResponseDescriptor.set(1050, 1,
                new CellBuffer("LAYERS_RESPONSE")
                        .set(284, 11, null)
                        .set(1051, 12, clickableDescriptor)
                        .set(1051, 13, textPairDescriptor));
        styleListDescriptor.set(539, 1, styleDescriptor);
        filterListDescriptor.set(1051, 1, filterDescriptor);
        // Tag 1 carries Long 128, the same literal as tag 22 of labelDescriptor. The
        // LAYERS_REQUEST group holds tags 21 and 22.
        layersRequestDescriptor.set(533, 1, new Long(128)).set(1050, 2,
                new CellBuffer("LAYERS_REQUEST")
                        .set(284, 21, null)
                        .set(1051, 22, textPairDescriptor))
                .set(1051, 3, markerDescriptor).set(539, 4, positionDescriptor);
        // Pairs the response tree with marker sets. Both are filled above, so this call only links
        // existing trees together.
        layersEnvelopeDescriptor.set(283, 1, layersResponseDescriptor).set(1051, 2, markerSetDescriptor);
        coordPairDescriptor.set(284, 1, null).set(284, 2, null).set(539, 3, positionDescriptor);
        routeRefListDescriptor.set(539, 1, routeRefDescriptor);
        fillDescriptor.set(533, 1, new Long(0L)).set(540, 2, null).set(539, 3, styleDescriptor);
        // Passes offsetDescriptor, sizeDescriptor and filterDescriptor, which are all filled
        // earlier.
        strokeDescriptor
                .set(277, 1, null).set(533, 2, null)
                .set(540, 3, null).set(1051, 4, offsetDescriptor)
                .set(1051, 5, sizeDescriptor).set(1051, 6, filterDescriptor);
        // Tag 3 passes visibilityDescriptor, which gets its entries on the next line.
        highlightDescriptor
                .set(540, 1, null).set(539, 2, waypointFeedbackDescriptor)
                .set(1051, 3, visibilityDescriptor).set(533, 4, new Long(0L))
                .set(533, 5, null).set(536, 6, Booleans.TRUE);
        visibilityDescriptor.set(533, 1, new Long(0L)).set(540, 2, null);
        opacityDescriptor.set(539, 1, layerListDescriptor).set(536, 2, Booleans.FALSE);
        // Its only content is the WAYPOINT group, which passes waypointDescriptor and
        // visibilityDescriptor.
        waypointItemDescriptor.set(1050, 1,
                new CellBuffer("WAYPOINT")
                        .set(539, 2, waypointDescriptor)
                        .set(539, 3, visibilityDescriptor));
        // The PROFILE_PHOTO_RESPONSE_GAIA_IDS group holds tags 6 to 9 and sits between outer tags
        // 2 and 10; tags 3 and 4 do not occur.
        photoDescriptor.set(539, 1, identifierDescriptor).set(539, 2, boundsDescriptor).set(1050, 5,
                new CellBuffer("PROFILE_PHOTO_RESPONSE_GAIA_IDS")
                        .set(531, 6, null)
                        .set(537, 7, null)
                        .set(537, 8, null)
                        .set(540, 9, null)).set(1051, 10, durationDescriptor);
        // Passed by sourceDescriptor at tag 1.
        cacheDescriptor.set(533, 1, null).set(536, 2, null).set(531, 3, null).set(531, 4, null);
        sourceDescriptor.set(539, 1, cacheDescriptor).set(539, 2, identifierDescriptor).set(1051, 3, durationDescriptor);
        layerStateDescriptor.set(1050, 1,
                new CellBuffer("LAYER_STATE")
                        .set(277, 2, null)
                        .set(281, 3, null));
        // Built the same way as borderDescriptor: a single entry wrapping sizeDescriptor.
        scaleDescriptor.set(1051, 1, sizeDescriptor);
        // The REQUEST_REVIEWS group holds tags 4 and 5, after pointDescriptor at tag 1.
        reviewDescriptor.set(283, 1, pointDescriptor).set(278, 2, null).set(538, 3,
                new CellBuffer("REQUEST_REVIEWS")
                        .set(533, 4, null)
                        .set(533, 5, null));
        // Passes noticeDescriptor, which is filled next and in turn passes noticeDetailDescriptor,
        // filled after it. All three objects already exist, so this chain order is fine.
        noticeListDescriptor.set(539, 1, noticeDescriptor).set(540, 2, null);
        noticeDescriptor
                .set(533, 1, null)
                .set(533, 2, null)
                .set(1051, 3, noticeDetailDescriptor)
                .set(533, 4, null);
        // Tags start at 4 and run to 14.
        noticeDetailDescriptor
                .set(533, 4, null).set(533, 5, null)
                .set(540, 6, null).set(540, 7, null)
                .set(540, 8, null).set(540, 9, null)
                .set(539, 10, headingDescriptor).set(540, 11, null)
                .set(540, 12, null).set(540, 13, null)
                .set(540, 14, null);
        // Holds only tag 2; tag 1 does not occur.
        urlDescriptor.set(283, 2, pointDescriptor);
        mediaDescriptor
                .set(277, 1, null).set(1043, 2, null)
                .set(539, 3, pointDescriptor).set(533, 4, null)
                .set(533, 5, null);
        ratingDescriptor
                .set(277, 1, null).set(540, 2, null)
                .set(540, 3, null).set(540, 4, null)
                .set(533, 5, new Long(0L)).set(540, 6, null);
        // Tag 1 carries Long 0 under code 277. Elsewhere in this file that code carries null,
        // except for tag 7 of the CONTACT group in placeDescriptor.
        versionDescriptor.set(277, 1, new Long(0L)).set(536, 2, Booleans.FALSE);
        // The NOTICE group holds tags 2 to 4.
        noticeItemDescriptor.set(1050, 1, new CellBuffer("NOTICE")
                .set(284, 2, null)
                .set(540, 3, null)
                .set(536, 4, Booleans.FALSE)).set(539, 5, null);
        // Holds tags 2 and 4 only.
        errorDescriptor.set(534, 2, null).set(284, 4, null);
        // The RESPONSE group holds tags 2, 3, 4, 6 and 7; tag 5 does not occur.
        responseDescriptor.set(1050, 1, new CellBuffer("RESPONSE")
                .set(284, 2, null)
                .set(277, 3, null)
                .set(278, 4, null)
                .set(537, 6, null)
                .set(284, 7, null));
        nameDescriptor.set(277, 1, null);
        // Passes nameDescriptor at tag 1 and zoomDescriptor at tag 3. contactDescriptor passes
        // this descriptor at tag 2.
        aliasDescriptor.set(283, 1, nameDescriptor).set(1052, 2, null)
                .set(539, 3, zoomDescriptor);
        // Tag 2 carries Long 1 and tag 4 carries Booleans.TRUE, next to pathDescriptor and
        // styleDescriptor.
        addressDescriptor.set(283, 1, pathDescriptor).set(533, 2, new Long(1L))
                .set(539, 3, styleDescriptor)
                .set(536, 4, Booleans.TRUE);
        contactDescriptor.set(277, 1, null).set(1051, 2, aliasDescriptor);
        // Links four trees that are already filled: boundsDescriptor, filterDescriptor,
        // layersResponseDescriptor and markerSetDescriptor.
        dataSetDescriptor.set(283, 1, boundsDescriptor).set(539, 2, filterDescriptor)
                .set(539, 3, layersResponseDescriptor)
                .set(1051, 4, markerSetDescriptor);
        userDescriptor
                .set(533, 1, new Long(0L)).set(534, 2, null)
                .set(540, 3, null).set(533, 4, null)
                .set(540, 5, null).set(533, 6, null);
        accountDescriptor.set(277, 1, null).set(283, 2, titleDescriptor);
        // Tags 1 and 2 carry Long 0. Tags 7 and 8 pass lineDescriptor and styleDescriptor.
        settingsDescriptor.set(533, 1, new Long(0L)).set(533, 2, new Long(0L)).set(540, 3, null).set(1052, 4, null).set(540, 5, null)
                .set(540, 6, null).set(539, 7, lineDescriptor).set(539, 8, styleDescriptor);
        optionDescriptor.set(533, 1, new Long(0L)).set(540, 2, null).set(540, 3, null).set(540, 4, null);
        // Holds three groups under code 282 at tags 1, 33 and 49. Each group's tags continue the
        // same numbering: DATA_PROPERTIES holds 2 to 17, PROJECTION_PROPERTIES holds 34 to 41, and
        // ANNOTATION_PROPERTIES holds 50 to 52 plus a nested ANNOTATION_PROPERTIES_LINK with 53 to
        // 57, giving three levels. In DATA_PROPERTIES, tag 17 is set right after tag 3. The Longs
        // include negative values at tags 40 and 55 and must be copied exactly. tilesDescriptor
        // passes this descriptor at tag 3.
        dataPropertiesDescriptor
                .set(282, 1,
                        new CellBuffer("DATA_PROPERTIES").set(536, 2, Booleans.FALSE)
                                .set(533, 3, new Long(0L))
                                .set(533, 17, new Long(2000))
                                .set(277, 4, null).set(277, 5, null)
                                .set(533, 6, new Long(512)).set(533, 7, new Long(512))
                                .set(284, 8, null).set(533, 9, new Long(4))
                                .set(283, 10, pointDescriptor)
                                .set(540, 11, "")
                                .set(540, 12, "").set(540, 13, "")
                                .set(277, 14, null).set(277, 15, null)
                                .set(533, 16, new Long(1L))).set(282, 33,
                new CellBuffer("PROJECTION_PROPERTIES")
                        .set(533, 34, new Long(0L)).set(533, 35, new Long(0L))
                        .set(533, 36, new Long(0L)).set(533, 37, new Long(0L))
                        .set(533, 38, new Long(3))
                        .set(533, 39, new Long(80000000L))
                        .set(533, 40, new Long(-90000000L))
                        .set(533, 41, new Long(90000000L))).set(282, 49,
                new CellBuffer("ANNOTATION_PROPERTIES")
                        .set(533, 50, new Long(450000L))
                        .set(533, 51, new Long(500000L))
                        .set(1050, 52,
                                new CellBuffer("ANNOTATION_PROPERTIES_LINK")
                                        .set(533, 53, new Long(0L))
                                        .set(284, 54, null)
                                        .set(533, 55, new Long(-2130839438L))
                                        .set(540, 56, "")
                                        .set(540, 57, "")));
        // Tag 52 carries Long -1 and is set before the group at tag 17. The TILES group nests
        // TILES_INDEX with tags 39 and 40; tag 38 does not occur. tilesDescriptor holds a
        // different group also named TILES.
        metadataDescriptor.set(540, 1, null).set(539, 2, pointDescriptor)
                .set(533, 52, new Long(-1))
                .set(538, 17, new CellBuffer("METADATA")
                        .set(536, 18, Booleans.FALSE))
                .set(538, 33, new CellBuffer("TILES")
                        .set(283, 34, positionDescriptor)
                        .set(277, 35, null).set(277, 36, null)
                        .set(1050, 37, new CellBuffer("TILES_INDEX")
                                .set(277, 39, null).set(277, 40, null)))
                .set(536, 49, null)
                .set(536, 50, Booleans.FALSE)
                .set(536, 51, Booleans.FALSE);
        // Its TILES group holds tags 19 to 22, and the nested TILES_TILE holds 23 to 25. Outer
        // tags 33 and 34 follow the group.
        tilesDescriptor
                .set(540, 2, null).set(539, 3, dataPropertiesDescriptor)
                .set(538, 17,
                        new CellBuffer("TILES")
                                .set(277, 19, null).set(277, 20, null)
                                .set(277, 21, null)
                                .set(1050, 22,
                                        new CellBuffer("TILES_TILE").set(277, 23, null)
                                                .set(277, 24, null)
                                                .set(281, 25, null)))
                .set(540, 33, null).set(536, 34, Booleans.FALSE);
        // Passes overlayDescriptor at tag 1. The REQUEST_BODY group holds tags 3 to 10, and tags 9
        // and 10 carry Long 0.
        requestBodyDescriptor.set(283, 1, overlayDescriptor)
                .set(538, 2, new CellBuffer("REQUEST_BODY")
                        .set(284, 3, null)
                        .set(283, 4, pointDescriptor)
                        .set(277, 5, null)
                        .set(284, 6, null).set(284, 7, null)
                        .set(284, 8, null).set(533, 9, new Long(0L))
                        .set(533, 10, new Long(0L)));
        // Tag 1 carries Booleans.FALSE and tag 2 passes questionDescriptor. The RESPONSE_BODY
        // group holds the single tag 4.
        responseBodyDescriptor.set(536, 1, Booleans.FALSE).set(539, 2, questionDescriptor).set(538, 3, new CellBuffer("RESPONSE_BODY")
                .set(277, 4, null));
        // Its only content is the PANORAMA_VISITED group, which passes pointDescriptor at tag 3.
        panoramaDescriptor.set(1050, 1, new CellBuffer("PANORAMA_VISITED")
                .set(284, 2, null)
                .set(283, 3, pointDescriptor));
        sessionDescriptor.set(533, 1, new Long(0L)).set(284, 2, null);
        // Passes keyDescriptor at tag 1 and valueDescriptor at tag 2. valueDescriptor gets its
        // entries on the next line.
        pairDescriptor.set(539, 1, keyDescriptor).set(1051, 2, valueDescriptor);
        // The last set call in the static block; once it returns, class initialization of Schema
        // is complete.
        valueDescriptor.set(284, 1, null).set(284, 2, null).set(540, 3, null).set(531, 4, null).set(531, 5, null).set(540, 6, null)
                .set(540, 7, null).set(536, 8, Booleans.FALSE).set(536, 9, Booleans.FALSE);
    }
}
