// Shared script of the question pages (index.html, child.html, question.html, question-child.html).
// The app calls load(), showAnalysis(show), onNextClick(), onPreClick() and checkNightMode();
// the page reads and writes through the JsBridge object "qbank".
var current = null, answer = null;

function parse(s) { try { return s ? JSON.parse(s) : null; } catch (e) { return null; } }

function text(q) {
  if (!q) return '';
  return q.title || q.content || q.stem || q.question || q.name || '';
}

function options(q) {
  if (!q) return [];
  var o = q.options || q.choices || q.items || [];
  return o.map(function (x, i) {
    if (typeof x === 'string') return { key: String.fromCharCode(65 + i), label: x };
    return { key: x.key || x.code || String.fromCharCode(65 + i), label: x.content || x.title || x.value || '' };
  });
}

function render() {
  var box = document.getElementById('q');
  document.getElementById('index').textContent = qbank.getIndex() || '';
  box.innerHTML = '';
  var t = document.createElement('p');
  t.textContent = text(current);
  box.appendChild(t);
  var chosen = answer && answer.answer;
  options(current).forEach(function (o) {
    var b = document.createElement('div');
    b.className = 'opt' + (chosen === o.key ? ' on' : '');
    b.textContent = o.key + '. ' + o.label;
    b.onclick = function () { choose(o.key); };
    box.appendChild(b);
  });
  var a = document.getElementById('analysis');
  a.textContent = (current && (current.analysis || current.explain)) || '';
  a.style.display = qbank.isAnalysisMode() == 1 ? 'block' : 'none';
}

function choose(key) {
  if (qbank.isAnalysisMode() == 1) return;
  answer = answer || {};
  answer.answer = key;
  qbank.setAnswer(JSON.stringify(answer));
  render();
}

function load() {
  current = parse(qbank.getQuestion());
  answer = parse(qbank.getAnswer());
  render();
  checkNightMode();
  qbank.loaded();
}

function showAnalysis(show) {
  document.getElementById('analysis').style.display = show === 'true' ? 'block' : 'none';
  qbank.setAnalysisStatus(show);
}

function onNextClick() { qbank.gotoNext(); }

function onPreClick() { }

function checkNightMode() {
  document.body.className = qbank.isNightModeOn() ? 'night' : '';
}

window.onload = function () { qbank.notifyLoad(); };
