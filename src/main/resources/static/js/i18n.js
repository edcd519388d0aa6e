// Texts that /i18nLoader stored in localStorage, and form posts that answer JSON.
function t(code) { return (window.localStorage && localStorage.getItem(code)) || code; }
function post(url, data) { return send(url, new URLSearchParams(data || {})); }
// body: URLSearchParams for a plain form, or a FormData that carries files, sent as multipart
function send(url, body) {
  return fetch(url, {method: 'POST', body: body, credentials: 'same-origin'})
    .then(function (r) { return r.ok ? r.json() : {ret: 'fail', msg: ''}; });
}
