/*
 * Stores and reads Question rows through one ORMLite Dao and builds per-doctor lists from them.
 * Three list saves take server data, either as a List, a JSON array string, or a JSON object with
 * a data array. Each flattens every question's photo list into one comma-joined column and upserts
 * the question. It then upserts the question's pet and that pet's breed, and in two of them its
 * user, through short-lived PetDBManager, BreedDBManager and UserDBManager instances built from
 * the stored Context. The query methods filter on the is_closed, doctor_id and evaluation columns,
 * and the doctor lists are then reordered in memory. Every method relies on the constructor having
 * obtained the Dao.
 */
package com.privania.android.pet.doctor.db;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.privania.android.pet.doctor.entities.Breed;
import com.privania.android.pet.doctor.entities.Pet;
import com.privania.android.pet.doctor.entities.Question;
import com.privania.android.pet.doctor.entities.User;
import com.privania.android.pet.doctor.utils.LogUtils;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps the ORMLite Dao for Question, keyed by a String id. Every method catches the error, prints
 * it and returns a default (0, an empty list, null or false), so callers cannot tell a failure
 * from an empty result. The list saves, run on the tabs' background threads, take turns: two saves
 * of the same new question or pet at once would both insert it, and the second would end its loop.
 */
public class QuestionDBManager {
	/**
	 * Set once in the constructor and shared by every method; it stays null if getDao threw there.
	 */
	private Dao<Question, String> questionDao;
	private DBHelper dbHelper;
	/**
	 * Kept only so the list saves can build PetDBManager, BreedDBManager and UserDBManager
	 * instances for each question.
	 */
	private Context mContext;

	public QuestionDBManager(Context context) {
		try {
			mContext = context;
			// This helper object is also the lock the three list saves synchronize on.
			dbHelper = DBHelper.getHelper(context);
			questionDao = dbHelper.getDao(Question.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// 增加问题
	public int save(Question question) {
		int result = 0;
		try {
			// create returns the number of rows it inserted; the 0 preset is returned when it
			// throws.
			result = questionDao.create(question);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	// 删除
	public void delete(Question question) {
		try {
			questionDao.delete(question);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// 修改
	public void update(Question question) {
		try {
			// Rewrites every column of the row whose id matches the question's; when no row has
			// that id, nothing changes.
			questionDao.update(question);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// 获取所有的问题
	public List<Question> queryForAll() {
		List<Question> caseList = new ArrayList<Question>();
		try {
			// The empty preset list is returned only when the query throws; otherwise this is the
			// Dao's list of every row.
			caseList = questionDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return caseList;
	}

	// 获取处理中问题列表
	public List<Question> queryForList() {
		List<Question> orders = new ArrayList<Question>();
		try {
			QueryBuilder<Question, String> queryBuilder = questionDao.queryBuilder();

			// Not filtered by doctor, so the result holds the open questions of every doctor
			// stored locally.
			queryBuilder.where().eq("is_closed", false);
			PreparedQuery<Question> preparedQuery = queryBuilder.prepare();
			orders = questionDao.query(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return orders;
	}

	// 删除处理中（未结束）问题列表
	public void deleteOpenedList() {
		try {
			DeleteBuilder<Question, String> deleteBuilder = questionDao.deleteBuilder();
			// Removes every open row for all doctors; closed rows stay.
			deleteBuilder.where().eq("is_closed", false);
			PreparedDelete<Question> preparedQuery = deleteBuilder.prepare();
			questionDao.delete(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// 根据问题Id 获取问题
	public Question queryById(String qid) {
		Question caseEntity = null;
		try {
			// Null both when no row has this id and when the query throws.
			caseEntity = questionDao.queryForId(qid);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return caseEntity;
	}

    // 保存问题列表，本地已有的问题沿用本地记录并更新照片
    public void insertList(List<Question> questions) {
        // Locks the shared helper so this save and the two other list saves never run their
        // read-then-write steps at the same time on it.
        synchronized (dbHelper) {
            try {
                Question localQuestion;
                StringBuffer photoBuff;
                for (Question question : questions) {
                    // The id is already a String; String.valueOf only turns a null id into "null".
                    localQuestion = questionDao.queryForId(String.valueOf(question.getId()));
                    // When the question is already stored, the stored copy is kept and only its
                    // photo column is refreshed below; the incoming question's other fields, pet
                    // and user are not used.
                    if (localQuestion == null)
                        localQuestion = question;

                    List<String> photos = question.getPhotos();
                    String photoArrayStr;
                    // A null or empty incoming photo list leaves the photo column as it was.
                    // Example: photos a.jpg and b.jpg build a.jpg,b.jpg, and cutting at the last
                    // comma removes the trailing one to give a.jpg,b.jpg.
                    if (photos != null && !photos.isEmpty()) {
                        photoBuff = new StringBuffer();
                        for (int index = 0; index < photos.size(); index++) {
                            photoBuff.append(photos.get(index) + ",");
                        }
                        photoArrayStr = photoBuff.substring(0, photoBuff.lastIndexOf(","));
                        localQuestion.setPhotoArray(photoArrayStr);
                    }
                    // Inserts the row if its id is new, otherwise overwrites that row.
                    questionDao.createOrUpdate(localQuestion);

                    Pet pet = localQuestion.getPet();
                    PetDBManager petDBManager = new PetDBManager(mContext);
                    // The pet is saved before its breed, and the breed is saved only when a pet
                    // exists.
                    if (pet != null) {
                        petDBManager.createOrUpdate(pet);
                        Breed breed = pet.getBreed();
                        BreedDBManager breedDBManager = new BreedDBManager(mContext);
                        breedDBManager.createOrUpdate(breed);
                    }

                    User user = localQuestion.getUser();
                    UserDBManager userDBManager = new UserDBManager(mContext);
                    if (user != null) {
                        userDBManager.createOrUpdate(user);
                    }
                }
            } catch (Exception e) {
                // One exception ends the whole loop: rows saved before it stay, and the questions
                // after it are not saved.
                e.printStackTrace();
            }
        }
    }
	
	/**
	 * 将符合条件的问题添加到question表
	 * @param questionListStr
	 */
	public List<Question> insertList(String questionListStr) {
		List<Question> caseList = new ArrayList<Question>();
		Gson gson = new Gson();
		synchronized (dbHelper) {
			try {
				// The anonymous TypeToken subclass keeps the List<Question> element type that
				// erasure would drop, so Gson builds Question objects rather than maps.
				Type type = new TypeToken<List<Question>>() {}.getType();
				// A null or empty string makes Gson return null; the loop then throws, the
				// exception is caught, and an empty list is returned.
				List<Question> questionList = gson.fromJson(questionListStr, type);
				for (Question question : questionList) {
					// Added before the save, so a question whose save throws is still in the
					// returned list, while the questions after it are neither returned nor saved.
					caseList.add(question);
					// 将照片数组存入本地数据库
					List<String> photos = question.getPhotos();
					if (photos != null && !photos.isEmpty()) {
						StringBuffer photoBuff = new StringBuffer();
						for (int index = 0; index < photos.size(); index++) {
							photoBuff.append(photos.get(index) + ",");
						}
						String photoArrayStr = photoBuff.substring(0, photoBuff.lastIndexOf(","));
						question.setPhotoArray(photoArrayStr);
					}
					// Unlike the list-taking overload, the parsed question replaces any stored row
					// as received, and its user is not saved here.
					questionDao.createOrUpdate(question);

	                Pet pet = question.getPet();
	                PetDBManager petDBManager = new PetDBManager(mContext);
	                if (pet != null) {
	                    petDBManager.createOrUpdate(pet);
	                    Breed breed = pet.getBreed();
	                    BreedDBManager breedDBManager = new BreedDBManager(mContext);
	                    breedDBManager.createOrUpdate(breed);
	                }
					LogUtils.loge("case", question.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return caseList;
	}

	/**
	 * 将符合条件的问题列表保存到本地
	 *
	 * @param questionListStr
	 */
	public List<Question> insertClosedQuestionList(String questionListStr) {
		List<Question> closedQuestionList = new ArrayList<Question>();
		synchronized (dbHelper) {
			try {
				// Expects an object whose data key holds the question array. If data is missing,
				// optJSONArray gives null, the length call throws, and the empty list is returned.
				JSONObject jsonObject = new JSONObject(questionListStr);
				Gson gson = new Gson();
				JSONArray arrays = jsonObject.optJSONArray("data");
				for (int i = 0; i < arrays.length(); i++) {
					// Each element is turned back into text and parsed on its own; an element that
					// is not an object yields null here, throws on toString and ends the loop.
					String questionStr = arrays.optJSONObject(i).toString();
					Question question = gson.fromJson(questionStr, Question.class);

					if (question != null) {
						closedQuestionList.add(question);
						// 将照片数组存入本地数据库
						List<String> photos = question.getPhotos();
						if (photos != null && !photos.isEmpty()) {
							StringBuffer photoBuff = new StringBuffer();
							for (int index = 0; index < photos.size(); index++) {
								photoBuff.append(photos.get(index) + ",");
							}
							String photoArrayStr = photoBuff.substring(0, photoBuff.lastIndexOf(","));
							question.setPhotoArray(photoArrayStr);

						}

						// Stored with the fields exactly as received, as in the string overload.
						questionDao.createOrUpdate(question);

	                    Pet pet = question.getPet();
	                    PetDBManager petDBManager = new PetDBManager(mContext);
	                    if (pet != null) {
	                        petDBManager.createOrUpdate(pet);
	                        Breed breed = pet.getBreed();
	                        BreedDBManager breedDBManager = new BreedDBManager(mContext);
	                        breedDBManager.createOrUpdate(breed);
	                    }
	                    User user = question.getUser();
	                    UserDBManager userDBManager = new UserDBManager(mContext);
	                    if (user != null){
	                        userDBManager.createOrUpdate(user);
	                    }
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return closedQuestionList;
	}

	/**
	 * 判断已结束的医生数据是否为空
	 * @param doctor_id
	 * @return
	 */
	public boolean isDoctorClosedListIsNull(String doctor_id){
		// Stays false if the query throws, so a failed query reads the same as a non-empty list.
		boolean isNull = false;
		List<Question> orders = new ArrayList<Question>();
		try {

			QueryBuilder<Question, String> queryBuilder = questionDao.queryBuilder();
			// Only closed questions of this doctor count; true is returned when the query succeeds
			// with zero rows.
			queryBuilder.where().eq("is_closed",true).and().eq("doctor_id",doctor_id);
			PreparedQuery<Question> preparedQuery = queryBuilder.prepare();
			orders = questionDao.query(preparedQuery);

			if(orders.size() == 0){
				isNull = true;
			}else{
				isNull = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return isNull;
	}

	/**
     * 获取医生已结束的问题列表，未评价的排在前面
     * @param doctor_id
     */
    public List<Question> queryForClosedQuestionList(String doctor_id){
        List<Question> orders = new ArrayList<Question>();
        try {
            QueryBuilder<Question, String> queryBuilder = questionDao.queryBuilder();
            // The false flag sorts created_at descending, newest first; the split below keeps that
            // order within each group.
            queryBuilder.orderBy("created_at", false)
					.where().eq("is_closed", true).and().eq("doctor_id", doctor_id);

            PreparedQuery<Question> preparedQuery = queryBuilder.prepare();
            orders = questionDao.query(preparedQuery);

			// Example: newest-first rows A (evaluated), B (not evaluated) and C (evaluated) come
			// out as B, A, C.
			List<Question> evaluatedOrder = new ArrayList<Question>();
			List<Question> unEvaluatedOrder = new ArrayList<Question>();
			for (Question question : orders){
				// 已评价，未评价 筛选
				if (question.is_evaluated()){
					evaluatedOrder.add(question);
				}else{
					unEvaluatedOrder.add(question);
				}
			}
			// 将未评价和已评价合成一个列表
			orders.clear();
			orders.addAll(unEvaluatedOrder);
			orders.addAll(evaluatedOrder);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return orders;
    }

    /**
     * 获取医生端进行中列表数据
     *
     */
    public List<Question> queryForOpenedQuestionList(String doctor_id) {


        List<Question> orders = new ArrayList<Question>();


        try {
            QueryBuilder<Question, String> queryBuilder = questionDao.queryBuilder();

			// No orderBy here, so each group keeps the order the database returns.
			queryBuilder.where().eq("is_closed", false).and().eq("doctor_id", doctor_id);

            PreparedQuery<Question> preparedQuery = queryBuilder.prepare();
            orders = questionDao.query(preparedQuery);

            List<Question> nonReplyList = new ArrayList<>();
            List<Question> repliedList = new ArrayList<>();
            // 使用for循环区分已回复和未回复
            for (Question question : orders){

                // is_replied holds text: null or "true" go to the first group and "false" to the
                // second; any other value is left out of the result. Example: values null,
                // "false", "true" come out as first, third, second.
                if (question.is_replied() == null || ("true").equals(question.is_replied()) ){
                    nonReplyList.add(question);
                }else if(("false").equals(question.is_replied())){
                    repliedList.add(question);
                }
            }
            orders.clear();
            orders.addAll(nonReplyList);
            orders.addAll(repliedList);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return orders;
    }

	/**
	 * 查询医生的被评价的数据
	 * @param doctor_id
	 * @return
	 */
	public  ArrayList<Question> queryForListByEvaluation(int evluation,String doctor_id){
		ArrayList<Question> evaluationList = new ArrayList<Question>();
		try{
			// A null doctor id skips the query and returns an empty list.
			if (doctor_id != null){
				QueryBuilder<Question, String> queryBuilder = questionDao.queryBuilder();
				// Matches the evaluation column exactly against the given number, for this doctor
				// only.
				queryBuilder.where().eq("evaluation", evluation)
						.and()
						.eq("doctor_id", doctor_id);

				evaluationList = (ArrayList<Question>)questionDao.query(queryBuilder.prepare());
			}

		}catch (SQLException e){
			e.printStackTrace();
		}
		return evaluationList;
	}

	/**
	 * 根据条件修改Question的某个字段
	 * @param column 字段
	 * @param columnValue 值
	 */
	public void update(String column,String columnValue,String id) {
		try {
			UpdateBuilder<Question, String> updateBuilder = questionDao.updateBuilder();
			// set the criteria like you would a QueryBuilder
			updateBuilder.updateColumnValue(column, columnValue).where().eq("id", id);
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
