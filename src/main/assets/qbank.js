// Shared script of the question pages: index.html / question.html show the question, child.html /
// question-child.html (CHILD_PAGE) show one child of a Comprehensive question at a time.
// The app calls load(), showAnalysis(show), onNextClick(), onPreClick() and checkNightMode();
// the page reads and writes through the JsBridge object "qbank".
// getQuestion() gives a Question {qid, type: SingleChoice|Essay|JudgeEssay|Comprehensive, score, title,
// options [{key, value}], answer, analysis, source, children}, a StructQuestion {type: "struct", qtype,
// content, answer, analysis} or a RehearseQuestion {type: "rehearse", title, subjectName, content, request,
// analysis}; getAnswer() gives the UserAnswers {order, questionType, answer, essayAnswer, isCorrect, children}
// that setAnswer() takes back whole. isAnalysisMode(): 1 and 2 review the quiz (read-only, analysis shown).
var current = null, answer = null, childIndex = 0, analysisShown = false;

function parse(s) { try { return s ? JSON.parse(s) : null; } catch (e) { return null; } }

function reviewing() { var m = qbank.isAnalysisMode(); return m == 1 || m == 2; }

function el(tag, cls, html) {
  var e = document.createElement(tag);
  if (cls) e.className = cls;
  if (html) e.innerHTML = html;
  return e;
}

function isEssay(q) { return q.type === 'Essay' || q.type === 'JudgeEssay'; }

// one question (or child) q with its answer a (an object of the UserAnswers form) into box
function renderQuestion(box, q, a, onChange) {
  box.appendChild(el('div', 'title', q.title || ''));
  if (q.type === 'SingleChoice') {
    (q.options || []).forEach(function (o) {
      var cls = 'opt' + (a.answer === o.key ? ' on' : '');
      if (analysisShown && q.answer === o.key) cls += ' right';
      else if (analysisShown && a.answer === o.key) cls += ' wrong';
      var b = el('div', cls);
      b.textContent = o.key + '. ' + (o.value || '');
      b.onclick = function () {
        if (reviewing()) return;
        a.answer = o.key;
        a.isCorrect = o.key === q.answer ? 1 : 0;
        onChange(true);
      };
      box.appendChild(b);
    });
  } else if (isEssay(q)) {
    var t = el('textarea', 'essay');
    t.value = a.essayAnswer || '';
    t.disabled = reviewing();
    t.onchange = function () { a.essayAnswer = t.value; a.isCorrect = t.value ? 1 : 0; onChange(false); };
    box.appendChild(t);
  }
  if (analysisShown) {
    var an = el('div', 'analysis');
    if (q.answer) an.appendChild(el('div', null, '答案：' + q.answer));
    an.appendChild(el('div', null, '解析：' + (q.analysis || '')));
    box.appendChild(an);
  }
}

function renderInterview(box, q) {
  box.appendChild(el('div', 'title', q.title || q.qtype || ''));
  box.appendChild(el('div', 'content', q.content || ''));
  if (q.request) box.appendChild(el('div', 'content', q.request));
  if (analysisShown) {
    var an = el('div', 'analysis');
    if (q.answer) an.appendChild(el('div', null, '答案：' + q.answer));
    an.appendChild(el('div', null, '解析：' + (q.analysis || '')));
    box.appendChild(an);
  }
}

function save(next) {
  qbank.setAnswer(JSON.stringify(answer));
  render();
  if (next && !window.CHILD_PAGE && qbank.isAnalysisMode() == 0) {
    // a single choice answered on the main page moves on to the next question
    var idx = (qbank.getIndex() || '').split('/');
    if (idx.length == 2 && Number(idx[0]) < Number(idx[1])) qbank.gotoNext();
  }
}

function render() {
  var box = document.getElementById('q');
  box.innerHTML = '';
  document.getElementById('index').textContent = '';
  if (!current) return;
  if (current.type === 'struct' || current.type === 'rehearse') {
    if (!window.CHILD_PAGE) {
      document.getElementById('index').textContent = qbank.getIndex() || '';
      renderInterview(box, current);
    }
  } else if (window.CHILD_PAGE) {
    var children = current.children || [];
    if (!children.length) return;
    childIndex = Math.max(0, Math.min(childIndex, children.length - 1));
    answer = answer || {};
    answer.children = answer.children || [];
    var a = answer.children[childIndex] || (answer.children[childIndex] = { questionId: children[childIndex].qid, questionType: children[childIndex].type });
    document.getElementById('index').textContent = (childIndex + 1) + '/' + children.length;
    renderQuestion(box, children[childIndex], a, function () {
      // the parent is right when every child is (the app reads the parent's isCorrect)
      answer.isCorrect = children.every(function (c, i) { return (answer.children[i] || {}).isCorrect === 1; }) ? 1 : 0;
      save(false);
    });
  } else {
    document.getElementById('index').textContent = qbank.getIndex() || '';
    answer = answer || {};
    renderQuestion(box, current, answer, save);
  }
  box.querySelectorAll('img').forEach(function (img) {
    img.onclick = function () { qbank.preview(img.src); };
  });
}

function load() {
  current = parse(qbank.getQuestion());
  answer = parse(qbank.getAnswer());
  childIndex = 0;
  analysisShown = reviewing();
  render();
  checkNightMode();
}

function showAnalysis(show) {
  analysisShown = show === 'true';
  render();
  qbank.setAnalysisStatus(show);
}

function onNextClick() { childIndex++; render(); }

function onPreClick() { childIndex--; render(); }

function checkNightMode() {
  document.body.className = qbank.isNightModeOn() ? 'night' : '';
}

window.onload = function () { qbank.loaded(); };
