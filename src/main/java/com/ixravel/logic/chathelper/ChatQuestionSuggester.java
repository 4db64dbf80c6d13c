/*
 * Suggests help questions for a piece of chat text: suggest picks the first known keyword the text
 * contains, then returns up to five randomly ordered questions that contain that keyword. Both
 * word lists are static and filled lazily on first use. The result object is one shared instance
 * that suggest clears and refills on every call.
 */
package com.ixravel.logic.chathelper;

import com.ixravel.commons.StringUtils;
import com.ixravel.logic.model.privatechat.PrivateChatQuestion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ChatQuestionSuggester {

	/**
	 * Filled once by loadKeywords; list order matters because findKeyword returns the earliest
	 * entry found in the text.
	 */
	private static List<String> keywords = new ArrayList<>();
	/**
	 * Filled once by loadQuestions; filterQuestions shuffles this same list in place, so its order
	 * changes between calls.
	 */
	private static List<String> questions = new ArrayList<>();
	/**
	 * Shared result reused by every call to suggest, so a caller still holding an earlier result
	 * sees it overwritten by the next call.
	 */
	private static PrivateChatQuestion cachedResult = new PrivateChatQuestion();

	private ChatQuestionSuggester() {
	}

	public static PrivateChatQuestion suggest(String keyword) {
		// Clearing first keeps no keyword or questions from the previous call.
		cachedResult.clear();

		// A null or empty input yields an empty keyword, which in turn gives an empty question
		// list.
		String inKeyword = findKeyword(keyword);
		List<String> outQuestions = filterQuestions(inKeyword);

		cachedResult.setKeyword(inKeyword);
		cachedResult.setQuestionList(outQuestions);

		return cachedResult;
	}

	// 打乱问题列表后取出包含关键字的问题，最多 5 条
	private static List<String> filterQuestions(String keyword) {
		// This local list shadows the static field of the same name; the shared list is reached
		// only through loadQuestions.
		List<String> questions = new ArrayList<>();
		if (StringUtils.isNotEmpty(keyword)) {
			List<String> questionList = ChatQuestionSuggester.loadQuestions();
			// Shuffling before the scan makes the kept matches a random pick when more than five
			// questions match.
			Collections.shuffle(questionList);
			for (String question : questionList) {
				// Plain substring test, so the keyword may appear anywhere in the question.
				if (question.contains(keyword)) {
					questions.add(question);
				}
			}
		}
		if (questions.size() > 5) {
			// Keeps the first five shuffled matches, e.g. 12 matches give 5 random ones; subList
			// returns a view backed by the local list.
			questions = questions.subList(0, 5);
		}
		return questions;
	}

	// 返回文本中第一个出现的关键字，没有则返回空串
	private static String findKeyword(String question) {
		if (StringUtils.isNotEmpty(question)) {
			// Keywords are tried in list order, not by where they occur in the text, e.g. when a
			// keyword and a longer keyword containing it both appear, the one earlier in the list
			// wins.
			for (String key : loadKeywords()) {
				if (question.contains(key)) {
					return key;
				}
			}
		}
		return "";
	}

	/**
	 * Lazily fills the static keyword list on the first call; later calls return the same list as
	 * long as it is non-empty.
	 */
	private static List<String> loadKeywords() {
		if (keywords.isEmpty()) {
			keywords.add("班级");
			keywords.add("加入");
			keywords.add("成绩");
			keywords.add("发送");
			keywords.add("查看");
			keywords.add("电话");
			keywords.add("短信");
			keywords.add("更换");
			keywords.add("打卡");
			keywords.add("文件");
			keywords.add("入班");
			keywords.add("登录");
			keywords.add("手机");
			keywords.add("老师");
			keywords.add("视频");
			keywords.add("称呼");
			keywords.add("晓教云");
			keywords.add("通讯录");
			keywords.add("权限");
			keywords.add("录音");
			keywords.add("音频");
			keywords.add("语音");
			keywords.add("收费");
			keywords.add("更新");
			keywords.add("下载");
			keywords.add("作业");
			keywords.add("格式");
			keywords.add("请假");
			keywords.add("课程表");
			keywords.add("两个孩子");
			keywords.add("打卡");
			keywords.add("打卡圈");
			keywords.add("成长记录");
			keywords.add("晓成长");
			keywords.add("晓周刊");
			keywords.add("晓奖状");
			keywords.add("绑定");
			keywords.add("客服");
			keywords.add("联系");
			keywords.add("老师");
			keywords.add("共用");
			keywords.add("加好友");
			keywords.add("提醒");
			keywords.add("电脑");
			keywords.add("网页");
			keywords.add("分享");
			keywords.add("消息");
			keywords.add("讨论");
			keywords.add("撤回/删除");
			keywords.add("删除");
			keywords.add("注销");
			keywords.add("晓书包");
			keywords.add("使用");
			keywords.add("功能");
			keywords.add("上传");
			keywords.add("晓黑板");
			keywords.add("头像");
			keywords.add("音频");
		}
		return keywords;
	}

	/**
	 * Lazily fills the static question list on the first call and returns that same list, which
	 * filterQuestions reorders.
	 */
	private static List<String> loadQuestions() {
		if (questions.isEmpty()) {
			questions.add("晓教云班级是什么意思？");
			questions.add("如何查看班级号？");
			questions.add("如何查看班级通讯录？");
			questions.add("如何创建班级？");
			questions.add("如何更改班级内称呼？");
			questions.add("如何加入班级？");
			questions.add("入班申请中该怎么办？");
			questions.add("怎么加入多个班级？");
			questions.add("怎么退出班级？");
			questions.add("一个班级中如何加入多个家长？");
			questions.add("两个孩子在同一个班级如何使用晓黑板？");
			questions.add("不知道班级号该怎么办？");
			questions.add("如何让老师通过入班审核？");
			questions.add("通讯录显示未绑定什么意思？");
			questions.add("通讯录显示已绑定什么意思？");
			questions.add("提示“录音/视频权限未开启”该怎么处理？");
			questions.add("语音/视频最长可以录制多久？");
			questions.add("晓黑板是否收费？");
			questions.add("如何下载/更新晓黑板？");
			questions.add("上传作业支持什么格式？");
			questions.add("怎么删除作业？");
			questions.add("怎么交作业？");
			questions.add("怎么订正作业？");
			questions.add("作业结束后还能订正吗？");
			questions.add("作业到截止时间了怎么订正？");
			questions.add("怎么上传作业？");
			questions.add("请假功能如何使用？");
			questions.add("请假到哪里请？");
			questions.add("如何上传课程表？");
			questions.add("如何查看课程表？");
			questions.add("两个孩子在一个班级怎么只能收到一个孩子的成绩？");
			questions.add("成绩单中的各种颜色是什么意思？");
			questions.add("打开成绩单提示“名字不一致”该怎么办？");
			questions.add("如何查看成绩？");
			questions.add("如何查看成绩排名？");
			questions.add("成绩单打不开怎么办？");
			questions.add("成绩的橙色代表什么？");
			questions.add("成绩的红色代表什么意思？");
			questions.add("成绩中的黄色是什么意思？");
			questions.add("成绩单上绿色是什么意思？");
			questions.add("成绩中不同颜色代表什么意思？");
			questions.add("打卡任务结束了，怎么才能继续参与打卡？");
			questions.add("如何补打卡？");
			questions.add("如何参与打卡？");
			questions.add("如何查看打卡的成果呢？");
			questions.add("无法打卡怎么办？");
			questions.add("如何恢复误删的打卡记录？");
			questions.add("两个手机号同时参与打卡会影响全勤吗？");
			questions.add("如何查看打卡排行榜？");
			questions.add("找不到要参与的打卡？");
			questions.add("如何删除正在进行的打卡？");
			questions.add("如何加入打卡圈？");
			questions.add("怎么发送成长记录？");
			questions.add("如何发送晓成长？");
			questions.add("晓成长是什么？");
			questions.add("如何关闭晓周刊？");
			questions.add("晓奖状在哪里查看？");
			questions.add("如何更换晓黑板的手机绑定？");
			questions.add("客服电话是什么？");
			questions.add("如何查看老师的联系方式？");
			questions.add("怎么联系老师？");
			questions.add("为什么老师不回复消息？");
			questions.add("如何升级成为老师？");
			questions.add("既是老师，又是家长应该如何使用晓黑板？");
			questions.add("家长与教师身份可以互换吗？");
			questions.add("一家人可以共用一个账号吗？");
			questions.add("能不能两台手机共用一个账号？");
			questions.add("如何加好友？");
			questions.add("电话提醒是怎么回事？");
			questions.add("短信提醒是怎么回事？");
			questions.add("如何设置晓黑板的提醒？");
			questions.add("如何在电脑端登录晓黑板？");
			questions.add("晓黑板网址是什么？");
			questions.add("如何保存文件？");
			questions.add("如何打印文件？");
			questions.add("晓黑板支持上传哪些格式的文件？");
			questions.add("怎么发送文件？");
			questions.add("如何查看班级文件？");
			questions.add("如何把文件分享到微信/QQ？");
			questions.add("如何在晓黑板上面发消息？");
			questions.add("如何撤回/删除晓黑板的消息？");
			questions.add("怎么删除置顶的消息？");
			questions.add("消息发送不出去怎么办？");
			questions.add("发讨论提示我已经不在该讨论中什么意思？");
			questions.add("退出的讨论怎么再次加入？");
			questions.add("不小心退出讨论了怎么办？");
			questions.add("怎么在另一台手机上登录晓黑板？");
			questions.add("如何退出登录？");
			questions.add("如何注销账号？");
			questions.add("晓书包是什么？");
			questions.add("如何上传文件到晓书包？");
			questions.add("其他人可以看到我的晓书包内容吗？");
			questions.add("如何使用晓黑板？");
			questions.add("晓黑板有哪些功能？");
			questions.add("两个孩子怎么设置不同的头像？？");
			questions.add("两个在不同班级怎么设置头像？？");
			questions.add("如何更换头像？");
		}

		return questions;
	}

}
