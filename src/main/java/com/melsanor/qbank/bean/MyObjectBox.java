/*
 * Sets up the ObjectBox store for eight entities: builder creates a BoxStoreBuilder from the
 * binary model that getModel encodes, then registers each entity's info instance. Every entity and
 * property id and uid in getModel must match the ids that Note_, FileTask_, Province_ and the
 * other info classes give the store. The last-id calls record the highest ids in use.
 */
package com.melsanor.qbank.bean;

import com.melsanor.qbank.bean.factorys.QuestionBean_;
import com.melsanor.qbank.bean.factorys.QuizBean_;
import com.melsanor.qbank.bean.note.FileUploadTask_;
import com.melsanor.qbank.bean.note.Note_;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {
    
    /**
     * Any entity added here also needs a block in getModel; the eight registrations follow the
     * same order as the blocks there.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(Note_.__INSTANCE);
        builder.entity(FileUploadTask_.__INSTANCE);
        builder.entity(QuestionBean_.__INSTANCE);
        builder.entity(QuizBean_.__INSTANCE);
        builder.entity(Province_.__INSTANCE);
        builder.entity(City_.__INSTANCE);
        builder.entity(UserAnswers_.__INSTANCE);
        builder.entity(FileTask_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        // Property type codes below are 1 for boolean, 5 for int, 6 for long and 9 for String, as
        // the types in FileTask_ confirm; property flag 2 marks a boxed, nullable Java type and 8
        // an indexed one, so flags 10 means an indexed boxed Long.
        ModelBuilder modelBuilder = new ModelBuilder();
        // An id property is flagged ID (1), with ID_SELF_ASSIGNABLE (128) where assignable: the
        // store refuses NOT_NULL (4) on it.
        // This pair repeats the Province entity's id and uid; 9 is the highest entity id in the
        // model.
        modelBuilder.lastEntityId(9, 1140816498373755624L);
        // Index id 3 is Note's noteId index; index ids 1 and 2 belong to UserAnswers.
        modelBuilder.lastIndexId(3, 8720550096211698496L);
        // No entity below declares a relation.
        modelBuilder.lastRelationId(0, 0L);

        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Note");
        // lastPropertyId repeats the id and uid of the highest-numbered property, modifyKeys with
        // id 15; ids do not follow text order, as originTime holds 13 between ids 8 and 9.
        entityBuilder.id(6, 6329400529478150252L).lastPropertyId(15, 1660575108876806220L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 5048202332248401450L).flags(129);
        entityBuilder.property("uid", 9).id(2, 1056129231089542164L);
        // Flags 10 make noteId an indexed boxed Long, and indexId ties it to index 3.
        entityBuilder.property("noteId", 6).id(3, 7948640484462419957L).flags(10).indexId(3, 8720550096211698496L);
        entityBuilder.property("qid", 6).id(4, 3678354087342737028L).flags(2);
        entityBuilder.property("html", 9).id(5, 4631991373018118883L);
        entityBuilder.property("keys", 9).id(6, 4456512519052768878L);
        // stype carries the not-null flag 4 as a primitive int, while uploadeState below is a
        // boxed Integer with flag 2.
        entityBuilder.property("stype", 5).id(7, 1072944307074158055L).flags(4);
        entityBuilder.property("rtime", 6).id(8, 2916179093690394187L).flags(2);
        entityBuilder.property("originTime", 6).id(13, 4798532603016046903L).flags(2);
        entityBuilder.property("origin", 9).id(9, 6263235678904323510L);
        entityBuilder.property("originKeys", 9).id(14, 6395629062990055315L);
        entityBuilder.property("modify", 9).id(10, 8079113947583286903L);
        entityBuilder.property("modifyKeys", 9).id(15, 1660575108876806220L);
        entityBuilder.property("modifyTime", 6).id(11, 8017473460176874468L).flags(2);
        entityBuilder.property("uploadeState", 5).id(12, 7791237454835694370L).flags(2);
        entityBuilder.entityDone();

        ModelBuilder.EntityBuilder lastEntityBuilderca = modelBuilder.entity("FileUploadTask");
        // The highest property id here is 11, held by sign.
        lastEntityBuilderca.id(7, 6730004506197336104L).lastPropertyId(11, 6386951428708845485L);
        lastEntityBuilderca.flags(1);
        lastEntityBuilderca.property("id", 6).id(1, 8805783507431235519L).flags(129);
        lastEntityBuilderca.property("localNoteId", 6).id(10, 2651964982753494296L).flags(4);
        lastEntityBuilderca.property("uid", 9).id(2, 1188232375483788949L);
        lastEntityBuilderca.property("noteId", 6).id(3, 6749857900789585162L).flags(2);
        lastEntityBuilderca.property("type", 9).id(4, 7968482033017910958L);
        lastEntityBuilderca.property("sign", 9).id(11, 6386951428708845485L);
        lastEntityBuilderca.property("key", 9).id(5, 3972682871084374880L);
        lastEntityBuilderca.property("local", 9).id(6, 7426030245705605364L);
        lastEntityBuilderca.property("fileName", 9).id(7, 6438672276509764564L);
        lastEntityBuilderca.property("lastModifyTime", 6).id(8, 3943557441277227687L).flags(4);
        lastEntityBuilderca.property("web", 9).id(9, 9045919444907770020L);
        lastEntityBuilderca.entityDone();

        ModelBuilder.EntityBuilder cEntityBuilder = modelBuilder.entity("QuestionBean");
        cEntityBuilder.id(1, 1690821464961698188L).lastPropertyId(4, 1774315645901732518L);
        cEntityBuilder.flags(1);
        cEntityBuilder.property("type", 9).id(1, 2351953514478099620L);
        // QuestionBean has no separate id field: qid is its id, with flags 131, that is 1 for id,
        // 2 for boxed and 128 for self-assignable.
        cEntityBuilder.property("qid", 6).id(2, 2382166844036593481L).flags(131);
        cEntityBuilder.property("jsonStr", 9).id(3, 8198321641495622111L);
        cEntityBuilder.property("createTime", 9).id(4, 1774315645901732518L);
        cEntityBuilder.entityDone();

        ModelBuilder.EntityBuilder quizBeanBuilder = modelBuilder.entity("QuizBean");
        quizBeanBuilder.id(2, 5320066935032623600L).lastPropertyId(6, 7497563243165365256L);
        quizBeanBuilder.flags(1);
        // quizId plays the same role for QuizBean, with the same flags 131.
        quizBeanBuilder.property("quizId", 6).id(1, 1984130397282472160L).flags(131);
        quizBeanBuilder.property("quizType", 5).id(2, 119893964500718244L).flags(2);
        quizBeanBuilder.property("name", 9).id(3, 7001056169074344623L);
        quizBeanBuilder.property("status", 5).id(4, 268576323367203065L).flags(2);
        quizBeanBuilder.property("jsonStr", 9).id(5, 2538426710348672717L);
        quizBeanBuilder.property("createTime", 9).id(6, 7497563243165365256L);
        quizBeanBuilder.entityDone();

        ModelBuilder.EntityBuilder eBuilder  = modelBuilder.entity("Province");
        eBuilder .id(9, 1140816498373755624L).lastPropertyId(3, 5502476332065221582L);
        eBuilder .flags(1);
        // Province's id carries only flag 1, so unlike Note's id it is not marked self-assignable;
        // its property id 3 matches Province_.id.
        eBuilder .property("id", 6).id(3, 5502476332065221582L).flags(1);
        eBuilder .property("provinceId", 6).id(1, 418356303615611762L).flags(2);
        eBuilder .property("provinceName", 9).id(2, 1141377726779818155L);
        eBuilder .entityDone();

        ModelBuilder.EntityBuilder fBuilder  = modelBuilder.entity("City");
        fBuilder .id(8, 8366233332250823849L).lastPropertyId(4, 8808383141238955142L);
        fBuilder .flags(1);
        // City follows the same pattern, with its id at property id 4.
        fBuilder .property("id", 6).id(4, 8808383141238955142L).flags(1);
        fBuilder .property("cityId", 6).id(1, 4376418691639881739L).flags(2);
        fBuilder .property("provinceId", 6).id(2, 1237994192285947836L).flags(2);
        fBuilder .property("cityName", 9).id(3, 4056245264263181880L);
        fBuilder .entityDone();

        ModelBuilder.EntityBuilder gBuilder  = modelBuilder.entity("UserAnswers");
        // UserAnswers sets no entity flags, unlike the other seven entities, which each call
        // flags(1).
        gBuilder .id(3, 3917194041772482711L).lastPropertyId(13, 2629792307052801501L);
        gBuilder .property("id", 6).id(1, 729581204960800064L).flags(1);
        // quizId and questionId are both indexed, with index ids 1 and 2.
        gBuilder .property("quizId", 6).id(2, 698698534824143096L).flags(10).indexId(1, 6569950688232695842L);
        gBuilder .property("status", 5).id(3, 7081079520441521558L).flags(4);
        gBuilder .property("order", 5).id(4, 5758072422343748027L).flags(4);
        gBuilder .property("questionId", 6).id(5, 9138012309267122797L).flags(10).indexId(2, 2407538722816943235L);
        gBuilder .property("questionType", 9).id(6, 4841650491466437306L);
        gBuilder .property("answer", 9).id(7, 1720429351454494056L);
        gBuilder .property("essayAnswer", 9).id(11, 463284997665232866L);
        // essayScore holds the highest id, 13, which lastPropertyId above repeats.
        gBuilder .property("essayScore", 5).id(13, 2629792307052801501L).flags(2);
        gBuilder .property("isCorrect", 5).id(8, 6570575771037496332L).flags(2);
        gBuilder .property("isCollect", 5).id(9, 1699565150197143780L).flags(2);
        gBuilder .property("isWrongQuestion", 5).id(10, 7851920743568680638L).flags(2);
        gBuilder .property("children", 9).id(12, 6661898610630873600L);
        gBuilder .entityDone();

        ModelBuilder.EntityBuilder kBuilder  = modelBuilder.entity("FileTask");
        // Entity id 5 and property ids 1 to 11 must match FileTask_, where each Property gets the
        // same id.
        kBuilder .id(5, 6967818090065306399L).lastPropertyId(11, 5434292836688524335L);
        kBuilder .flags(1);
        kBuilder .property("id", 6).id(1, 4217730468939148480L).flags(1);
        kBuilder .property("qid", 6).id(2, 7329557905886535767L).flags(2);
        kBuilder .property("type", 5).id(3, 1442423735675047119L).flags(4);
        kBuilder .property("uid", 9).id(4, 9099906091061465615L);
        kBuilder .property("filePath", 9).id(5, 14059857675037729L);
        kBuilder .property("fileLength", 6).id(6, 2848983732673150636L).flags(4);
        kBuilder .property("md5", 9).id(7, 294339134842535980L);
        kBuilder .property("offset", 6).id(8, 6852173412831383096L).flags(4);
        kBuilder .property("pageSize", 6).id(9, 2617069358214527699L).flags(4);
        // Type 1 is boolean, matching boolean.class for finish in FileTask_.
        kBuilder .property("finish", 1).id(10, 2620619929063963753L).flags(4);
        kBuilder .property("state", 5).id(11, 5434292836688524335L).flags(4);
        kBuilder .entityDone();

        // build encodes everything above into the byte array that BoxStoreBuilder takes.
        return modelBuilder.build();
    }
}
