package com.melsanor.qbank.bean;

import com.melsanor.qbank.bean.factorys.QuestionBean_;
import com.melsanor.qbank.bean.factorys.QuizBean_;
import com.melsanor.qbank.bean.note.FileUploadTask_;
import com.melsanor.qbank.bean.note.Note_;

import io.objectbox.b_2;
import io.objectbox.g;

/**
 * Builds the ObjectBox model and registers the metadata instance of each of the eight entities it
 * describes.
 */
public class MyObjectBox {
    
    public static b_2 builder() {
        b_2 builder = new b_2(getModel());
        builder.a(Note_.__INSTANCE);
        builder.a(FileUploadTask_.__INSTANCE);
        builder.a(QuestionBean_.__INSTANCE);
        builder.a(QuizBean_.__INSTANCE);
        builder.a(Province_.__INSTANCE);
        builder.a(City_.__INSTANCE);
        builder.a(UserAnswers_.__INSTANCE);
        builder.a(FileTask_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        g modelBuilder = new g();
        // This pair repeats the Province entity's id and uid; 9 is the highest entity id in the
        // model.
        modelBuilder.a(9, 1140816498373755624L);
        // This pair repeats the index id and uid on Note's noteId; 3 is the highest index id used
        // below.
        modelBuilder.b(3, 8720550096211698496L);
        modelBuilder.c(0, 0L);

        g.a_2 entityBuilder = modelBuilder.a("Note");
        // The first pair is the entity id and uid. The second pair repeats the highest property id
        // and uid in this block, here modifyKeys with 15.
        entityBuilder.a(6, 6329400529478150252L).b(15, 1660575108876806220L);
        entityBuilder.a(1);
        // Each property gives a name and type code, then its own id and uid. Ids need not follow
        // declaration order: originTime is 13, declared between rtime (8) and origin (9).
        entityBuilder.a("id", 6).a(1, 5048202332248401450L).b(133);
        entityBuilder.a("uid", 9).a(2, 1056129231089542164L);
        // The trailing pair on noteId is an index id and uid, repeated in the model-wide call at
        // the top.
        entityBuilder.a("noteId", 6).a(3, 7948640484462419957L).b(10).b(3, 8720550096211698496L);
        entityBuilder.a("qid", 6).a(4, 3678354087342737028L).b(2);
        entityBuilder.a("html", 9).a(5, 4631991373018118883L);
        entityBuilder.a("keys", 9).a(6, 4456512519052768878L);
        entityBuilder.a("stype", 5).a(7, 1072944307074158055L).b(4);
        entityBuilder.a("rtime", 6).a(8, 2916179093690394187L).b(2);
        entityBuilder.a("originTime", 6).a(13, 4798532603016046903L).b(2);
        entityBuilder.a("origin", 9).a(9, 6263235678904323510L);
        entityBuilder.a("originKeys", 9).a(14, 6395629062990055315L);
        entityBuilder.a("modify", 9).a(10, 8079113947583286903L);
        entityBuilder.a("modifyKeys", 9).a(15, 1660575108876806220L);
        entityBuilder.a("modifyTime", 6).a(11, 8017473460176874468L).b(2);
        entityBuilder.a("uploadeState", 5).a(12, 7791237454835694370L).b(2);
        entityBuilder.b();

        g.a_2 lastEntityBuilderca = modelBuilder.a("FileUploadTask");
        // The second pair repeats sign (11), the highest property id here, even though localNoteId
        // (10) is declared second.
        lastEntityBuilderca.a(7, 6730004506197336104L).b(11, 6386951428708845485L);
        lastEntityBuilderca.a(1);
        lastEntityBuilderca.a("id", 6).a(1, 8805783507431235519L).b(133);
        lastEntityBuilderca.a("localNoteId", 6).a(10, 2651964982753494296L).b(4);
        lastEntityBuilderca.a("uid", 9).a(2, 1188232375483788949L);
        lastEntityBuilderca.a("noteId", 6).a(3, 6749857900789585162L).b(2);
        lastEntityBuilderca.a("type", 9).a(4, 7968482033017910958L);
        lastEntityBuilderca.a("sign", 9).a(11, 6386951428708845485L);
        lastEntityBuilderca.a("key", 9).a(5, 3972682871084374880L);
        lastEntityBuilderca.a("local", 9).a(6, 7426030245705605364L);
        lastEntityBuilderca.a("fileName", 9).a(7, 6438672276509764564L);
        lastEntityBuilderca.a("lastModifyTime", 6).a(8, 3943557441277227687L).b(4);
        lastEntityBuilderca.a("web", 9).a(9, 9045919444907770020L);
        lastEntityBuilderca.b();

        g.a_2 cEntityBuilder = modelBuilder.a("QuestionBean");
        cEntityBuilder.a(1, 1690821464961698188L).b(4, 1774315645901732518L);
        cEntityBuilder.a(1);
        cEntityBuilder.a("type", 9).a(1, 2351953514478099620L);
        cEntityBuilder.a("qid", 6).a(2, 2382166844036593481L).b(131);
        cEntityBuilder.a("jsonStr", 9).a(3, 8198321641495622111L);
        cEntityBuilder.a("createTime", 9).a(4, 1774315645901732518L);
        cEntityBuilder.b();

        g.a_2 quizBeanBuilder = modelBuilder.a("QuizBean");
        quizBeanBuilder.a(2, 5320066935032623600L).b(6, 7497563243165365256L);
        quizBeanBuilder.a(1);
        quizBeanBuilder.a("quizId", 6).a(1, 1984130397282472160L).b(131);
        quizBeanBuilder.a("quizType", 5).a(2, 119893964500718244L).b(2);
        quizBeanBuilder.a("name", 9).a(3, 7001056169074344623L);
        quizBeanBuilder.a("status", 5).a(4, 268576323367203065L).b(2);
        quizBeanBuilder.a("jsonStr", 9).a(5, 2538426710348672717L);
        quizBeanBuilder.a("createTime", 9).a(6, 7497563243165365256L);
        quizBeanBuilder.b();

        g.a_2 eBuilder  = modelBuilder.a("Province");
        // Province's id property has property id 3, while provinceId and provinceName hold 1 and
        // 2. Province_ uses the same ids.
        eBuilder .a(9, 1140816498373755624L).b(3, 5502476332065221582L);
        eBuilder .a(1);
        eBuilder .a("id", 6).a(3, 5502476332065221582L).b(5);
        eBuilder .a("provinceId", 6).a(1, 418356303615611762L).b(2);
        eBuilder .a("provinceName", 9).a(2, 1141377726779818155L);
        eBuilder .b();

        g.a_2 fBuilder  = modelBuilder.a("City");
        fBuilder .a(8, 8366233332250823849L).b(4, 8808383141238955142L);
        fBuilder .a(1);
        fBuilder .a("id", 6).a(4, 8808383141238955142L).b(5);
        fBuilder .a("cityId", 6).a(1, 4376418691639881739L).b(2);
        fBuilder .a("provinceId", 6).a(2, 1237994192285947836L).b(2);
        fBuilder .a("cityName", 9).a(3, 4056245264263181880L);
        fBuilder .b();

        g.a_2 gBuilder  = modelBuilder.a("UserAnswers");
        // quizId and questionId below carry index pairs 1 and 2. The second entity pair repeats
        // essayScore (13).
        gBuilder .a(3, 3917194041772482711L).b(13, 2629792307052801501L);
        gBuilder .a("id", 6).a(1, 729581204960800064L).b(5);
        gBuilder .a("quizId", 6).a(2, 698698534824143096L).b(10).b(1, 6569950688232695842L);
        gBuilder .a("status", 5).a(3, 7081079520441521558L).b(4);
        gBuilder .a("order", 5).a(4, 5758072422343748027L).b(4);
        gBuilder .a("questionId", 6).a(5, 9138012309267122797L).b(10).b(2, 2407538722816943235L);
        gBuilder .a("questionType", 9).a(6, 4841650491466437306L);
        gBuilder .a("answer", 9).a(7, 1720429351454494056L);
        gBuilder .a("essayAnswer", 9).a(11, 463284997665232866L);
        gBuilder .a("essayScore", 5).a(13, 2629792307052801501L).b(2);
        gBuilder .a("isCorrect", 5).a(8, 6570575771037496332L).b(2);
        gBuilder .a("isCollect", 5).a(9, 1699565150197143780L).b(2);
        gBuilder .a("isWrongQuestion", 5).a(10, 7851920743568680638L).b(2);
        gBuilder .a("children", 9).a(12, 6661898610630873600L);
        gBuilder .b();

        g.a_2 kBuilder  = modelBuilder.a("FileTask");
        // Property ids 1 to 11 match the second argument of each property in FileTask_. The type
        // codes match its field types: 6 for long or Long, 5 for int, 9 for String, 1 for boolean.
        kBuilder .a(5, 6967818090065306399L).b(11, 5434292836688524335L);
        kBuilder .a(1);
        kBuilder .a("id", 6).a(1, 4217730468939148480L).b(5);
        kBuilder .a("qid", 6).a(2, 7329557905886535767L).b(2);
        kBuilder .a("type", 5).a(3, 1442423735675047119L).b(4);
        kBuilder .a("uid", 9).a(4, 9099906091061465615L);
        kBuilder .a("filePath", 9).a(5, 14059857675037729L);
        kBuilder .a("fileLength", 6).a(6, 2848983732673150636L).b(4);
        kBuilder .a("md5", 9).a(7, 294339134842535980L);
        kBuilder .a("offset", 6).a(8, 6852173412831383096L).b(4);
        kBuilder .a("pageSize", 6).a(9, 2617069358214527699L).b(4);
        kBuilder .a("finish", 1).a(10, 2620619929063963753L).b(4);
        kBuilder .a("state", 5).a(11, 5434292836688524335L).b(4);
        kBuilder .b();

        return modelBuilder.a();
    }
}
